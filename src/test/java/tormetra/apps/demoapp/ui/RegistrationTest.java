/*
 * Tests the registration wizard, which MainActivity runs by starting a fresh MainActivity for each
 * step. next() follows every hop, and the current step is held in RealmUtils. Taps, swipes and
 * picker results are simulated through the view and shadow APIs. pickImage answers both the
 * cropper and its content picker in turn, and touch() dispatches raw motion events for taps and
 * for the signature. The full run ends by reading the new account back from the server with ask(),
 * which sends its request through the app's own ApiRepository.
 */
package tormetra.apps.demoapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.ServerTestBase;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.auth.SignIn;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.utility.RealmUtils;

/** The registration wizard (MainActivity), from SignIn's sign-up to the account on the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends ServerTestBase {

    /**
     * Before each test this value is written as ANDROID_ID, and it is later expected as the
     * account's deviceUniqId.
     */
    private static final String DEVICE = "0f1e2d3c4b5a6978";
    private Application app;

    @Before
    public void newDevice() {
        // Kept in a field so that helpers can reach the files dir, the cache dir and string
        // resources.
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @Test
    public void newUserRegistersThroughAllSixStepsAndReturnsToSignIn() throws Exception {
        SignIn signIn = Robolectric.buildActivity(SignIn.class).setup().get();
        signIn.findViewById(R.id.sign07).performClick();
        // Tapping sign07 on SignIn starts the first wizard step.
        MainActivity main = next(signIn);

        // Personal: the invite code is checked by the server.
        fillStepOne(main, "798765432", "INV2024");
        main.findViewById(R.id.app_step_one).performClick();
        // The invite check runs on the server, so next() has to wait for the following step to be
        // started.
        main = next(main);

        // Profile photo, picked through the cropper and uploaded.
        main.findViewById(R.id.app_step_two).performClick();
        // Continuing without a profile photo is refused with a toast, and no next step is started.
        assertEquals("Kindly upload your profile", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ibProfile).performClick();
        pickImage(main);
        waitFor(() -> !RealmUtils.getProfileURL().isEmpty());
        String profile = RealmUtils.getProfileURL();
        // The stored profile URL is a file Uri whose file exists on the device.
        assertTrue(new File(Uri.parse(profile).getPath()).isFile());
        main.findViewById(R.id.app_step_two).performClick();
        main = next(main);

        // ID type, number and a document photo: a tapped slot takes a photo, its remove button deletes it.
        ((Spinner) main.findViewById(R.id.spn_national)).setSelection(1);
        type(main, R.id.edt_national, "31234567");
        RecyclerView photos = main.findViewById(R.id.photos_rv);
        File documents = new File(app.getFilesDir(), "firebase-storage/documents");
        // The file count before the tap is the baseline for checking that a photo adds one file
        // and removing it deletes one.
        int stored = documents.list().length;
        tapSlot(photos);
        pickImage(main);
        // The adapter grows from 1 item to 2 when a photo is added. After the removal below it is
        // back to 1.
        waitFor(() -> photos.getAdapter().getItemCount() == 2);
        assertEquals(stored + 1, documents.list().length);
        // The remove button sits in the item view at position 0, which holds the photo just added.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.removePhoto).performClick();
        assertEquals(stored, documents.list().length);
        assertEquals(1, photos.getAdapter().getItemCount());
        // The test takes a photo again after the removal, so step three keeps one document photo,
        // the first of the two images checked on the server.
        tapSlot(photos);
        pickImage(main);
        waitFor(() -> photos.getAdapter().getItemCount() == 2);
        main.findViewById(R.id.app_step_three).performClick();
        main = next(main);

        // Address.
        type(main, R.id.edt_po_box, "123");
        type(main, R.id.edt_zip_code, "00100");
        type(main, R.id.edt_location, "Nairobi");
        main.findViewById(R.id.app_step_four).performClick();
        main = next(main);

        // Terms: only with the box checked.
        main.findViewById(R.id.app_step_five).performClick();
        // Step five is refused until the terms box is checked.
        assertEquals(main.getString(R.string.please_accept), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.checkBox).performClick();
        main.findViewById(R.id.app_step_five).performClick();
        main = next(main);

        // Signature and PIN, then REGISTER_URL and back to SignIn.
        View pad = main.findViewById(R.id.signature_view);
        // Tapping is not enough here: the pad gets a stroke 40 px right and 40 px down from a
        // third of its width at half its height, then back to its start height.
        touch(pad, pad.getWidth() / 3f, pad.getHeight() / 2f, 40);
        type(main, R.id.edt_pin, "4321");
        type(main, R.id.edt_confirmpin, "4321");
        main.findViewById(R.id.app_continue).performClick();
        MainActivity last = main;
        // `last` is a final copy, because the lambda cannot capture the reassigned `main`.
        waitFor(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals(SignIn.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertTrue(last.isFinishing());
        assertTrue(RealmUtils.isPassCodeSet());
        // The nine digits typed in step one are stored with the 254 prefix: "798765432" becomes
        // "254798765432".
        assertEquals("254798765432", RealmUtils.getPhoneNumber());

        // The server holds the account with those details, on this device, with the PIN.
        JSONObject account = new JSONArray(ask(EndPoints.ACCOUNT_URL + "254798765432", null)).getJSONObject(0);
        assertEquals("Grace Achieng", account.getString("name"));
        assertEquals("31234567", account.getString("idNumber"));
        assertEquals(profile, account.getString("photo"));
        assertEquals(DEVICE, account.getString("deviceUniqId"));
        // The account number is assigned during registration, so only its presence is checked.
        assertFalse(account.getString("accountNo").isEmpty());
        // The document photo kept from step three, then the signature.
        JSONArray images = new JSONArray(account.getString("images"));
        assertEquals(2, images.length());
        assertTrue(new File(Uri.parse(images.getString(0)).getPath()).isFile());
        Map<String, String> pin = new HashMap<>();
        pin.put("pin", "4321");
        pin.put("deviceid", DEVICE);
        pin.put("uniqid", DEVICE);
        pin.put("phone", "254798765432");
        // The server confirms the PIN for this phone and device, which shows it stored the PIN set
        // in step six.
        assertEquals("success", ask(EndPoints.CONFIRM_PIN_URL, pin));
    }

    @Test
    public void stepOneRejectsABadPhoneAndAWrongInviteCode_lastStepWantsASignature() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // "79876543" has eight digits, one fewer than the valid number used elsewhere, so the
        // phone check fails before any request is sent.
        fillStepOne(main, "79876543", "INV2024");
        main.findViewById(R.id.app_step_one).performClick();
        assertEquals("Enter valid phone number.eg 7xxxx", ((EditText) main.findViewById(R.id.edt_phone)).getError());

        type(main, R.id.edt_phone, "798765432");
        type(main, R.id.edt_memberno, "NOPE99");
        main.findViewById(R.id.app_step_one).performClick();
        // The invite code is refused by the server, so the toast is awaited.
        waitFor(() -> "Invalid invite code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        // A failed step one records no step, so the wizard would start over.
        assertNull(RealmUtils.getCurrentStep());

        // Setting the stored step to "Six" makes a freshly built MainActivity open at the last
        // step without going through the earlier ones.
        RealmUtils.setCurrentStep("Six");
        MainActivity six = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(six, R.id.edt_pin, "4321");
        type(six, R.id.edt_confirmpin, "4321");
        six.findViewById(R.id.app_continue).performClick();
        // The PINs match, so the refusal comes from the empty signature pad.
        assertEquals("Provide your Signature", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(six).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensTheServersTerms() {
        // The stored step "Five" opens the terms step directly.
        RealmUtils.setCurrentStep("Five");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.termsandconditions).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        // The URL is built from the server_url string resource plus "pages/terms".
        assertEquals(app.getString(R.string.server_url) + "pages/terms", terms.getStringExtra("url"));
    }

    private void fillStepOne(MainActivity main, String phone, String invite) {
        type(main, R.id.edt_phone, phone);
        type(main, R.id.edt_memberno, invite);
        type(main, R.id.edt_fname, "Grace");
        type(main, R.id.edt_surname, "Achieng");
        type(main, R.id.edt_email, "grace@example.com");
        ((Spinner) main.findViewById(R.id.spn_gender)).setSelection(2);
        main.findViewById(R.id.edt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 4 appears as 05 in the field below.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the picker's date-set listener runs and writes the field
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("20/05/1995", ((EditText) main.findViewById(R.id.edt_dob)).getText().toString());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The wizard step MainActivity restarted itself into. */
    private static MainActivity next(Activity from) {
        // Each step starts a new MainActivity. This consumes that intent and builds the new screen
        // from it, so any extras it carries reach the next step.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Answers the cropper's picker with a small PNG and hands the cropper's result to MainActivity. */
    private void pickImage(MainActivity main) throws Exception {
        // The cropper was started by main, and its intent is taken from main's queue.
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        ActivityController<CropImageActivity> cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup();
        Intent pick = shadowOf(cropper.get()).getNextStartedActivity();
        // The cropper in turn starts a content picker, which gets the file Uri below as its
        // answer.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(app.getCacheDir(), "picked.png");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xFF0000);
        // The PNG is written with ImageIO on the JVM side, giving a small file that the cropper
        // can decode.
        ImageIO.write(image, "png", png);
        shadowOf(cropper.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The cropper's result code and result intent, set once the picker is answered, are passed
        // on to main as the answer to the crop request.
        shadowOf(main).receiveResult(crop, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
    }

    /** Taps the first photo slot once the list shows it. */
    private static void tapSlot(RecyclerView photos) {
        // The wait lasts until the first child exists and no layout is pending, so the child's
        // position and size below are final.
        waitFor(() -> photos.getChildCount() > 0 && !photos.isLayoutRequested());
        View slot = photos.getChildAt(0);
        // A child's left and top are relative to the RecyclerView, so the centre is given in the
        // list's own coordinates, and a dx of 0 makes the gesture a tap.
        touch(photos, slot.getLeft() + slot.getWidth() / 2f, slot.getTop() + slot.getHeight() / 2f, 0);
    }

    /** A finger down at (x, y), moved by dx, dx and lifted at (x + 2 dx, y). */
    private static void touch(View view, float x, float y, float dx) {
        // All three events share the same down time t and are stamped 20 ms apart, so they form
        // one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dx, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 2 * dx, y, 0));
    }

    /** The server's reply to one request sent through the app's ApiRepository (GET when params is null). */
    private String ask(String url, Map<String, String> params) {
        // A one-element array holds the reply, because the callback lambda cannot assign a local
        // variable.
        String[] reply = new String[1];
        ApiRepository.getInstance().requestToken(params, params == null ? Request.Method.GET : Request.Method.POST, url,
                (response, error) -> reply[0] = response != null ? response : "error " + error, app);
        waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
