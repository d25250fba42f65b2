package tormetra.apps.demoapp.storage;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.UUID;

import tormetra.apps.demoapp.listeners.UploadListener;

/**
 * Uploads the app's photos (profile pictures, ID documents, signatures) to Firebase Storage and deletes them.
 */
public class StorageController {
    private static final String TAG = "StorageController";

    /**
     * Stores the JPEG bytes under profiles/ (profile photo) or documents/ (other pictures; an ID back side
     * gets a "-back" suffix) with a new unique name, then reports the download URL to the listener.
     */
    public static void storeImage(boolean profile, byte[] bytes, final UploadListener listener, boolean idBack) {
        String path = (profile ? "profiles/" : "documents/") + UUID.randomUUID().toString() + (idBack ? "-back" : "") + ".jpg";
        final StorageReference reference = FirebaseStorage.getInstance().getReference().child(path);
        reference.putBytes(bytes)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Upload failed:" + e.getMessage());
                        listener.failed();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        reference.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    listener.success(task.getResult());
                                    listener.completed(task);
                                } else {
                                    listener.failed();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Deletes the stored picture behind the download URL, or behind the path when there is no URL (a path may
     * itself be a download URL). Empty or null values are ignored.
     */
    public static void deletePhoto(String path, String url) {
        String target = (url != null && !url.isEmpty()) ? url : path;
        if (target == null || target.isEmpty()) {
            return;
        }
        FirebaseStorage storage = FirebaseStorage.getInstance();
        try {
            StorageReference reference = target.contains("://") ? storage.getReferenceFromUrl(target) : storage.getReference().child(target);
            reference.delete();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Not a stored photo:" + e.getMessage());
        }
    }
}
