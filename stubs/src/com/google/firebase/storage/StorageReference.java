/*
 * Stand-in for Firebase Storage's StorageReference (see FirebaseStorage.java): a path in the bucket whose
 * object is fetched, on a background thread, from <EnviApi.getHostName()>storage/<path>.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import daltara.max.apiadapter.EnviApi;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** The full path of the object, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    /** Completes with the object's URL, or fails when there is no such object. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        background(() -> {
            try {
                // Unlike Firebase, which asks its service for a download URL carrying a token,
                // this stub completes with the plain server URL once a HEAD request answers 200.
                HttpURLConnection connection = open("HEAD");
                connection.disconnect();
                source.setResult(Uri.parse(connection.getURL().toString()));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Downloads the object into destination. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        background(() -> task.download(this, destination));
        return task;
    }

    /** Opens the object's URL; a missing object throws FileNotFoundException, another error IOException. */
    HttpURLConnection open(String method) throws IOException {
        String host = EnviApi.getHostName();
        if (host == null) throw new IOException("EnviApi.init has not set the host");
        URL url = new URL(host + (host.endsWith("/") ? "" : "/") + "storage/" + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        if (code == 404) {
            connection.disconnect();
            throw new FileNotFoundException("Object does not exist at location: " + getPath());
        }
        if (code != 200) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    static void background(Runnable work) {
        Thread thread = new Thread(work, "firebase-storage-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public String toString() {
        return "gs://stand-in" + getPath();
    }
}
