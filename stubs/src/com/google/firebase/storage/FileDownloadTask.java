/*
 * Stand-in for Firebase Storage's FileDownloadTask (see FirebaseStorage.java): the download of one object
 * into a local file. It completes with a TaskSnapshot, or fails with the exception (FileNotFoundException for
 * a missing object); the file is written only when the whole object has been read.
 */
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask() {
    }

    /** Runs on a background thread. */
    void download(StorageReference reference, File destination) {
        try {
            HttpURLConnection connection = reference.open("GET");
            long total = connection.getContentLengthLong();
            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = StorageReference.readAll(in);
            } finally {
                connection.disconnect();
            }
            try (OutputStream out = new FileOutputStream(destination)) {
                out.write(bytes);
            }
            TaskSnapshot snapshot = new TaskSnapshot(bytes.length, total < 0 ? bytes.length : total);
            progress(snapshot);
            source.setResult(snapshot);
        } catch (Exception e) {
            source.setException(e);
        }
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        @Override
        public String toString() {
            return "TaskSnapshot{bytesTransferred=" + bytesTransferred + ", totalByteCount=" + totalByteCount + '}';
        }
    }
}
