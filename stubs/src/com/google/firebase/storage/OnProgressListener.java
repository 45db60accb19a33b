/*
 * Stand-in for Firebase Storage's OnProgressListener (see FirebaseStorage.java): told of a task's progress
 * on the main thread.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
