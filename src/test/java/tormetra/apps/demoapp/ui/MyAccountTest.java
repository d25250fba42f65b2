/*
 * Tests MyAccountActivity: its fields filled from stored and server data, and its three photo
 * uploads. Result-based screens are driven by hand: the pending request for a result is read from
 * the shadow, the child screen is built from that intent, and its result is fed back with
 * answer(). Each upload is confirmed in two places, as a URL stored in RealmUtils and as the same
 * URL in the server's account JSON, fetched directly by serverAccount().
 */
package tormetra.apps.demoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tormetra.apps.demoapp.ui.HomeTest.signedIn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.camera.BackCameraActivity;
import tormetra.apps.demoapp.utility.RealmUtils;

/** My account: the stored account refreshed from the server; new profile and ID photos uploaded. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest extends ServerTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The server's reply to the app's ACCOUNT_URL request. */
    private static String serverAccount() {
        // The request goes out through java.net.URL, not the app's own request queue, so it shows
        // what the server holds independently of the app.
        try (InputStream in = new URL(EndPoints.ACCOUNT_URL + SEED_PHONE).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure is wrapped in an unchecked AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** Answers the activity's pending request for a result. */
    private static Intent answer(Activity activity, int resultCode, Intent data) {
        // getNext... removes the pending request, so each call answers exactly one
        // startActivityForResult. receiveResult then delivers the result to onActivityResult with
        // that request's code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // The request intent is returned, so callers can assert what kind of screen was asked for.
        return started.intent;
    }

    /** Takes an ID photo through BackCameraActivity and hands its result back to the account screen. */
    private static void takeIdPhoto(MyAccountActivity account, int button) {
        account.findViewById(button).performClick();
        // peek leaves the request pending, so answer(account, ...) can still take it at the end.
        Intent cameraScreen = shadowOf(account).peekNextStartedActivityForResult().intent;
        assertEquals(BackCameraActivity.class.getName(), cameraScreen.getComponent().getClassName());
        BackCameraActivity camera = Robolectric.buildActivity(BackCameraActivity.class, cameraScreen).setup().get();
        // A 40 × 30 bitmap is put in the "data" extra, the shape of a camera capture result that
        // carries a thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Intent capture = answer(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera screen finishes on its own after it gets the capture, and its result code is
        // read only once it has finished.
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // MyAccountActivity receives RESULT_OK with a null data intent, so nothing reaches it
        // through the intent's data.
        answer(account, Activity.RESULT_OK, null);
    }

    @Test
    public void accountIsRefreshedAndPhotosAreUploaded() throws Exception {
        signedIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("Jane Wanjiru", text(account, R.id.tv_name));
        assertEquals(SEED_PHONE, text(account, R.id.tv_mpesa));
        // The loan limit comes from the server refresh, so it is awaited, while the name and phone
        // above are stored locally and show at once.
        waitFor(() -> text(account, R.id.tv_loan_limit).equals("5000"));
        assertEquals("DL000001", text(account, R.id.tv_account));
        assertEquals("jane@example.com", text(account, R.id.tv_email));
        assertEquals("active", text(account, R.id.tv_status));
        assertEquals("12345678", text(account, R.id.tv_id));
        assertEquals("1500", text(account, R.id.tv_shares));
        // The upload button shows while no ID photo has been taken yet. It hides after the front
        // photo is uploaded, as checked below.
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_ID_upload).getVisibility());

        // New profile photo: picked and cropped, uploaded, then sent to the server.
        account.findViewById(R.id.ibProfile).performClick();
        // ibProfile starts the cropper for a result, and the cropper activity is built from that
        // same intent.
        Intent cropScreen = shadowOf(account).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropScreen).setup().get();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 50 × 50 PNG is written to the cache dir so that the cropper has a real file to
            // open from the picked Uri.
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This answers the cropper's own picker request, not the account screen's.
        answer(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropped = shadowOf(crop).getResultIntent();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                shadowOf(account).peekNextStartedActivityForResult().requestCode);
        answer(account, shadowOf(crop).getResultCode(), cropped);
        waitFor(() -> !RealmUtils.getProfileURL().isEmpty());
        String profile = RealmUtils.getProfileURL();
        // The stored URL and the server's "photo" field must match exactly.
        waitFor(() -> serverAccount().contains("\"photo\":\"" + profile + "\""));

        // ID front, then back, through the camera screen.
        takeIdPhoto(account, R.id.btn_ID_upload);
        String front = RealmUtils.getIdFrontURL();
        waitFor(() -> serverAccount().contains("\"idPhoto\":\"" + front + "\""));
        // After the front upload the upload button is replaced by the ll_ID block.
        assertEquals(View.GONE, account.findViewById(R.id.btn_ID_upload).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_ID).getVisibility());
        takeIdPhoto(account, R.id.fabChangeID2);
        String back = RealmUtils.getIdBackURL();
        waitFor(() -> serverAccount().contains("\"idPhotoBack\":\"" + back + "\""));
        // Uploading the back leaves the front field on the server unchanged.
        assertTrue(serverAccount().contains("\"idPhoto\":\"" + front + "\""));
    }
}
