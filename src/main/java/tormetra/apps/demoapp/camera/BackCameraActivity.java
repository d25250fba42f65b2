package tormetra.apps.demoapp.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;

import tormetra.apps.demoapp.listeners.UploadListener;
import tormetra.apps.demoapp.storage.StorageController;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Takes a photo of the ID document with the system camera, uploads it and stores its URL as the
 * back of the ID when NA_ID_BACK is set, else as the front. Answers RESULT_OK once the URL is
 * stored, RESULT_CANCELED otherwise.
 */
public class BackCameraActivity extends AppCompatActivity {
    private static final String TAG = "BackCameraActivity";
    private static final int CAMERA_REQUEST = 1888;

    /**
     * Set by the caller before starting this screen: true for the back of the ID, false for the
     * front.
     */
    public static boolean NA_ID_BACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen is already waiting for the camera's answer.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
            } catch (Exception ex) {
                Log.e(TAG, "Error:" + ex.getMessage());
                cancel("No camera available");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_REQUEST) return;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without EXTRA_OUTPUT the camera returns a small thumbnail in the "data" extra.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            if (photo == null) {
                cancel("Error Encountered");
                return;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            upload(stream.toByteArray());
        } else {
            cancel("No photo taken");
        }
    }

    private void upload(byte[] bytes) {
        AppUtils.showDialog(this);
        StorageController.storeImage(false, bytes, new UploadListener() {
            @Override
            public void failed() {
                AppUtils.dismissDialog();
                cancel("Error Encountered");
            }

            @Override
            public void success(Uri uri) {
                AppUtils.dismissDialog();
                if (NA_ID_BACK) {
                    RealmUtils.setIdBackURL(uri.toString());
                } else {
                    RealmUtils.setIdFrontURL(uri.toString());
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void completed(Task<Uri> task) {
                AppUtils.dismissDialog();
            }
        }, NA_ID_BACK);
    }

    private void cancel(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
