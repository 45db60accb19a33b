/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), which is not available here. It holds only
 * what the app calls; objects are fetched over HTTP from the stand-in Envista server, at
 * <EnviApi.getHostName()>storage/<path> (served from stubs/server/data/storage/).
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
