/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which is not served here.
 * Design: objects are kept as files under <app files dir>/firebase-storage/<path>; a stored object's download
 * URL is that file's file:// Uri, so whatever loads the URL (Glide, ContentResolver) reads the bytes back.
 * The Context comes from the default FirebaseApp (served firebase-common), as the real getInstance() does.
 * Only the members the app calls are here.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /** The storage of the default FirebaseApp. */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(),
                "firebase-storage"));
    }

    /** Reference to the root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Reference to the object behind a download URL this storage returned (a file:// Uri under its root). */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String rootPath = root.getAbsolutePath() + "/";
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(rootPath)) {
            throw new IllegalArgumentException("The storage Uri is not a URL of this storage: " + fullUrl);
        }
        return new StorageReference(this, uri.getPath().substring(rootPath.length()));
    }

    File fileFor(String path) {
        return new File(root, path);
    }
}
