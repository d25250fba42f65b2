package tormetra.apps.demoapp.listeners;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/**
 * Outcome of a StorageController upload: failed(), or success(download URL) followed by completed(task).
 */
public interface UploadListener {
    void failed();

    void success(Uri uri);

    void completed(Task<Uri> task);
}
