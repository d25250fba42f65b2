/*
 * Stand-in for Firebase Storage's StorageReference (not served here): a path inside the FirebaseStorage
 * stand-in, whose object is a file under the app's files folder. Only the members the app calls are here.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Reference to a location below this one. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Stores the bytes as this object (written before the task is returned; listeners run on the main thread). */
    public UploadTask putBytes(byte[] bytes) {
        File file = storage.fileFor(path);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /** The URL that serves this object's bytes: its file:// Uri. Fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = storage.fileFor(path);
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /** Deletes this object. Fails when nothing is stored here. */
    public Task<Void> delete() {
        File file = storage.fileFor(path);
        if (!file.isFile() || !file.delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(null);
    }
}
