/*
 * Runs a six-step sign-up wizard inside one activity. Each step is a panel (one to six), and only
 * the panel for the saved step is shown. A step checks its inputs, saves them through RealmUtils,
 * records the next step name ("Two" to "Six") and calls restartApp; onCreate of the fresh instance
 * reads that name back to choose the panel and the StepView position. Profile, document and
 * signature images are cropped or drawn, JPEG-compressed, uploaded through StorageController and
 * kept as the URLs it returns. The last step sends everything gathered to the registration
 * endpoint, sets the app-lock passcode and opens SignIn.
 */
package tormetra.apps.demoapp.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kyanogen.signatureview.SignatureView;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.shuhart.stepview.StepView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.PhotosAdapter;
import tormetra.apps.demoapp.adapter.RecyclerItemClickListener;
import tormetra.apps.demoapp.api.Api;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.auth.DeviceDetails;
import tormetra.apps.demoapp.auth.SignIn;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.listeners.UploadListener;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.storage.StorageController;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;
import tormetra.github.omadahealth.lollipin.lib.managers.LockManager;

/**
 * Every clickable control registers this activity as its listener, so button handling for all six
 * steps goes through onClick, which switches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private Toolbar toolbar;
    private StepView stepView;
    /**
     * The six step panels are of two layout types, but they are handled the same way: onCreate
     * makes exactly one of them VISIBLE and the rest GONE.
     */
    private RelativeLayout two, five;
    private ScrollView one, three, four, six;
    private Button app_reset, app_step_one, app_step_two, app_step_three, app_step_four, app_step_five;
    private Button dialogButtonOk, dialogButtonCancel, app_continue;
    private EditText edt_phone, edt_memberno, edt_fname, edt_surname, edt_dob, edt_email, edt_national, edt_location,
            edt_po_box, edt_zip_code, edt_pin, edt_confirmpin;
    private CountryCodePicker codePicker;
    private Spinner spn_national, spn_gender;
    /**
     * Step labels for the StepView. A label's index matches the index that setStep passes to
     * stepView.go, so "Personal" is 0 and "Sign" is 5.
     */
    private ArrayList<String> stepList;
    private TextView termsandconditions;
    /**
     * Only onBackPressed reads this flag. Nothing in this class sets it to true, so as written the
     * back press is always refused with a toast.
     */
    private boolean isDone = false;
    /**
     * Tells the crop callback where a cropped image goes. captureProfile sets it to true (profile
     * photo) and uploadImage sets it to false (document tile). Both launch the crop screen with
     * the same request code, so this flag is the only thing that separates the two cases.
     */
    private boolean pickingProfileImage = false;
    /**
     * Gates the step-two button. It lives only in this instance, and restartApp starts a new one,
     * so it is false again whenever the activity is relaunched.
     */
    private boolean isProfileUploaded = false;
    private SignatureView signatureView;
    private PhotosAdapter photosAdapter;
    private RecyclerView recyclerView;
    private RecyclerView photos_rv;
    private CheckBox checkBox;
    private WebView webView;

    /**
     * device_unique_id caches the last ANDROID_ID read by getDeviceUniqueId. It starts as an empty
     * string, which is what gets returned if the first read throws.
     */
    private String phone, first, last, dob, gender, device_unique_id = "", device = "", deviceid = "",
            uniqueid = "", email, national, number, phoneNum, invite;

    /**
     * Step name loaded from RealmUtils in onCreate. It decides which panel is shown.
     */
    String currentStep;
    private CircleImageView profileImageView;
    private FloatingActionButton ibProfile;
    private ImageView imageView;
    private ShimmerFrameLayout mShimmerViewContainer;

    private Calendar calendar;
    /**
     * Upload URLs for document photos, plus the signature URL once step six uploads it. initViews
     * seeds it from the JSON that RealmUtils stored, so earlier uploads survive a restart.
     */
    ArrayList<String> imagePaths;
    private ApiRepository apiRepository;
    /**
     * Holds the bitmap taken from the signature pad just before it is compressed and uploaded.
     */
    private Bitmap bitmap;
    /**
     * The adapter slot the user tapped. uploadImage sets it before cropping, and the crop callback
     * passes it to photosAdapter.setImage so the new URL lands in that tile.
     */
    private int position = 0;

    /**
     * Back is allowed only when isDone is true. Otherwise a toast asks the user to finish
     * registering.
     */
    @Override
    public void onBackPressed() {
        if (isDone) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "Complete the registration process first!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The toolbar's up arrow first goes through the same back-press gate, then returns the
     * superclass result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_main);
            // A shared repository instance. Every network call in this activity goes through it.
            apiRepository = ApiRepository.getInstance();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is called right after setSupportActionBar, so the toolbar set
            // above is the one that gets an empty title and the up arrow.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            codePicker = (CountryCodePicker) findViewById(R.id.CountryCodePicker);
            // initViews finds the form fields, loads the saved image URLs and wires the photo
            // grid. It must run before the step panels below are used, because onClick reads those
            // fields.
            initViews();

            signatureView = findViewById(R.id.signature_view);
            app_reset = (Button) findViewById(R.id.app_reset);
            app_reset.setOnClickListener(this);

            app_continue = (Button) findViewById(R.id.app_continue);
            app_continue.setOnClickListener(this);

            // Captured once here. The date picker therefore always opens on today's date, because
            // the date the user picks is never written back to this calendar.
            calendar = Calendar.getInstance();

            stepList = new ArrayList<>();
            stepList.add("Personal");
            stepList.add("Profile");
            stepList.add("ID");
            stepList.add("Address");
            stepList.add("Terms");
            stepList.add("Sign");

            // Creates a second PhotosAdapter for the same photos_rv view that initViews already
            // set up. This instance replaces the first one in both the field and the view, so the
            // crop callback and step three work with this adapter.
            photosAdapter = new PhotosAdapter(this);
            recyclerView = findViewById(R.id.photos_rv);
            recyclerView.setAdapter(photosAdapter);

            checkBox = findViewById(R.id.checkBox);

            termsandconditions = findViewById(R.id.termsandconditions);
            // Html.fromHtml turns the markup in the terms string resource into styled text for the
            // clickable terms label.
            termsandconditions.setText(Html.fromHtml(String.format(getString(R.string.action_terms))));

            one = (ScrollView) findViewById(R.id.one);
            two = (RelativeLayout) findViewById(R.id.two);
            three = (ScrollView) findViewById(R.id.three);
            four = (ScrollView) findViewById(R.id.four);
            five = (RelativeLayout) findViewById(R.id.five);
            six = (ScrollView) findViewById(R.id.six);

            stepView = (StepView) findViewById(R.id.step_view);
            stepView.setSteps(stepList);
            app_step_one = (Button) findViewById(R.id.app_step_one);
            app_step_two = (Button) findViewById(R.id.app_step_two);
            app_step_three = (Button) findViewById(R.id.app_step_three);
            app_step_four = (Button) findViewById(R.id.app_step_four);
            app_step_five = (Button) findViewById(R.id.app_step_five);
            edt_dob = (EditText) findViewById(R.id.edt_dob);

            termsandconditions.setOnClickListener(this);
            edt_dob.setOnClickListener(this);
            app_step_one.setOnClickListener(this);
            app_step_two.setOnClickListener(this);
            app_step_three.setOnClickListener(this);
            app_step_four.setOnClickListener(this);
            app_step_five.setOnClickListener(this);
            app_step_one.setOnClickListener(this);

            // The date-of-birth field cannot take typed text or a cursor. Its only input is the
            // DatePickerDialog opened by the edt_dob case in onClick.
            edt_dob.setFocusable(false);
            edt_dob.setCursorVisible(false);
            edt_dob.setKeyListener(null);
            // A step name saved by an earlier instance. It is matched against "One" through "Six"
            // ignoring case; for example, "Three" shows panel three and calls setStep(2).
            currentStep = RealmUtils.getCurrentStep();
            if (currentStep != null) {
                if (currentStep.equalsIgnoreCase("One")) {
                    one.setVisibility(View.VISIBLE);
                    two.setVisibility(View.GONE);
                    three.setVisibility(View.GONE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.GONE);
                    six.setVisibility(View.GONE);
                    setStep(0);
                }

                if (currentStep.equalsIgnoreCase("Two")) {
                    one.setVisibility(View.GONE);
                    two.setVisibility(View.VISIBLE);
                    three.setVisibility(View.GONE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.GONE);
                    six.setVisibility(View.GONE);
                    setStep(1);
                }

                if (currentStep.equalsIgnoreCase("Three")) {
                    one.setVisibility(View.GONE);
                    two.setVisibility(View.GONE);
                    three.setVisibility(View.VISIBLE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.GONE);
                    six.setVisibility(View.GONE);
                    setStep(2);
                }

                if (currentStep.equalsIgnoreCase("Four")) {
                    one.setVisibility(View.GONE);
                    two.setVisibility(View.GONE);
                    three.setVisibility(View.GONE);
                    four.setVisibility(View.VISIBLE);
                    five.setVisibility(View.GONE);
                    six.setVisibility(View.GONE);
                    setStep(3);
                }

                if (currentStep.equalsIgnoreCase("Five")) {
                    one.setVisibility(View.GONE);
                    two.setVisibility(View.GONE);
                    three.setVisibility(View.GONE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.VISIBLE);
                    six.setVisibility(View.GONE);
                    setStep(4);
                    // The terms web page is loaded only when the activity resumes at step five,
                    // which is the panel that holds the WebView.
                    loadSampleTersm();
                }

                if (currentStep.equalsIgnoreCase("Six")) {
                    one.setVisibility(View.GONE);
                    two.setVisibility(View.GONE);
                    three.setVisibility(View.GONE);
                    four.setVisibility(View.GONE);
                    five.setVisibility(View.GONE);
                    six.setVisibility(View.VISIBLE);
                    setStep(5);
                }
            } else {
                one.setVisibility(View.VISIBLE);
                two.setVisibility(View.GONE);
                three.setVisibility(View.GONE);
                four.setVisibility(View.GONE);
                five.setVisibility(View.GONE);
                six.setVisibility(View.GONE);
            }

            // recyclerView and photos_rv are found by the same id, so this listener, which does
            // nothing, sits on the same view as the initViews listener that starts an upload.
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        } catch (Exception error) {
            Log.e(TAG, "Exception:" + error.getMessage());
        }
    }

    /**
     * Sets up the step-five WebView with JavaScript and DOM storage enabled and with
     * wide-viewport, overview-mode layout and vertical scrolling only, then loads the
     * EndPoints.SHORT_TERMS page. A plain WebChromeClient is attached, and failures are logged.
     */
    private void loadSampleTersm() {
        try {
            webView = (WebView) findViewById(R.id.loanstatementweb);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollContainer(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(EndPoints.SHORT_TERMS);
        } catch (Exception test) {
            Log.e(TAG, "eRROR:" + test.getMessage());
        }
    }

    /**
     * Looks up the form fields and the photo grid, and rebuilds imagePaths from storage so that a
     * relaunched instance still knows the documents already uploaded.
     */
    private void initViews() {
        imagePaths = new ArrayList<>();
        String collectedPhotos = RealmUtils.getCollectedPhotos();
        // The stored value is a JSON array of URL strings, parsed with Gson. When nothing has been
        // stored yet, imagePaths stays empty.
        if (collectedPhotos != null) imagePaths.addAll(Arrays.asList(new Gson().fromJson(collectedPhotos, String[].class)));
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_memberno = (EditText) findViewById(R.id.edt_memberno);
        edt_fname = (EditText) findViewById(R.id.edt_fname);
        edt_surname = (EditText) findViewById(R.id.edt_surname);
        edt_email = (EditText) findViewById(R.id.edt_email);
        spn_gender = (Spinner) findViewById(R.id.spn_gender);
        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        ibProfile = (FloatingActionButton) findViewById(R.id.ibProfile);


        spn_national = (Spinner) findViewById(R.id.spn_national);
        edt_national = (EditText) findViewById(R.id.edt_national);

        edt_location = (EditText) findViewById(R.id.edt_location);
        edt_po_box = (EditText) findViewById(R.id.edt_po_box);
        edt_zip_code = (EditText) findViewById(R.id.edt_zip_code);
        edt_pin = (EditText) findViewById(R.id.edt_pin);
        edt_confirmpin = (EditText) findViewById(R.id.edt_confirmpin);

        photos_rv = (RecyclerView) findViewById(R.id.photos_rv);

        // The floating button on the avatar starts the profile crop flow through onClick and then
        // captureProfile.
        ibProfile.setOnClickListener(this);

        photosAdapter = new PhotosAdapter(this);
        photos_rv.setAdapter(photosAdapter);
        // Tapping a tile starts a crop for that slot. The upload result then fills the same slot.
        photos_rv.addOnItemTouchListener(new RecyclerItemClickListener(this, photos_rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                uploadImage(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Records the tapped slot and marks the crop as a document, then opens the cropper with
     * guidelines shown. The result arrives in onActivityResult.
     */
    private void uploadImage(int position) {
        this.position = position;
        pickingProfileImage = false;
        try {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(MainActivity.this);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1234 with RESULT_OK, the profile counts as uploaded. The URL already
        // stored in RealmUtils is shown both in the avatar and in a preview dialog. In that
        // dialog, Continue only closes it, while Retake closes it and starts captureProfile again.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                isProfileUploaded = true;
                try {
                    Glide.with(MainActivity.this)
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .load(RealmUtils.getProfileURL())
                            .placeholder(R.drawable.img_no_avatar)
                            .into(profileImageView);
                } catch (Exception error) {
                    Log.e(TAG, "Error:" + error.getMessage());
                }
                // A full-screen, untitled dialog that uses the preview layout. Its buttons are
                // looked up on the dialog, not on the activity.
                Dialog dialog = new Dialog(MainActivity.this, R.style.AppBaseTheme);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.preview);

                imageView = (ImageView) dialog.findViewById(R.id.imageView);
                dialogButtonOk = (Button) dialog.findViewById(R.id.app_continue);
                dialogButtonCancel = (Button) dialog.findViewById(R.id.app_retake);

                try {
                    Glide.with(MainActivity.this)
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .load(RealmUtils.getProfileURL())
                            .placeholder(R.drawable.img_no_avatar)
                            .into(imageView);
                } catch (Exception error) {
                    Log.e(TAG, "Error:" + error.getMessage());
                }
                dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        captureProfile();
                    }
                });
                dialog.show();
            } else {
                Toast.makeText(MainActivity.this, "Can't Load Your Photo", Toast.LENGTH_SHORT).show();
            }
        }

        // Handles the result of either crop flow. If the crop returns neither OK nor the cropper's
        // error code, for example when the user cancels, nothing happens.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.e(TAG, "here");
                // Cropped image result: profile photo or document photo
                if (pickingProfileImage) {
                    try {
                        // The cropped image is decoded from its content URI and compressed as a
                        // JPEG at quality 15 of 100. This keeps the upload small at the cost of
                        // image detail.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                        byte[] byteArray = stream.toByteArray();
                        showDialog();
                        // The loading dialog opens before the upload. Each listener callback,
                        // success, failure or completion, dismisses it.
                        StorageController.storeImage(false, byteArray, new UploadListener() {
                            @Override
                            public void failed() {
                                dismissDialog();
                                Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(Uri uri) {
                                dismissDialog();
                                Log.e(TAG, "Returned URL:" + uri.toString());
                                // Saving the returned URL lets prepareParams send it as "profile",
                                // and lets the 1234 branch show it again later.
                                RealmUtils.setProfileURL(uri.toString());
                                try {
                                    Glide.with(MainActivity.this)
                                            .asBitmap()
                                            .centerCrop()
                                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                            .load(uri.toString())
                                            .placeholder(R.drawable.img_no_avatar)
                                            .into(profileImageView);
                                    // Set only after Glide accepts the load without throwing. This
                                    // is the flag the step-two button checks.
                                    isProfileUploaded = true;
                                } catch (Exception e) {
                                    Log.e(TAG, "Error Loading Image:" + e.getMessage());
                                }
                            }

                            @Override
                            public void completed(Task<Uri> task) {
                                dismissDialog();
                            }
                        }, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                } else {
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                        byte[] byteArray = stream.toByteArray();
                        showDialog();
                        StorageController.storeImage(false, byteArray, new UploadListener() {
                            @Override
                            public void failed() {
                                dismissDialog();
                                Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(Uri uri) {
                                dismissDialog();
                                // The document URL is appended to imagePaths, and the tapped tile
                                // (position) is updated to show it. Then the grid scrolls to its
                                // last tile.
                                imagePaths.add(uri.toString());
                                photosAdapter.setImage(position, uri.toString());
                                recyclerView.smoothScrollToPosition(photosAdapter.photos.size() - 1);
                            }

                            @Override
                            public void completed(Task<Uri> task) {
                                dismissDialog();
                            }
                        }, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(MainActivity.this, "Can't Load Your Photo", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.termsandconditions:
                checkTerms();
                break;
            case R.id.app_continue:
                // Step six requires, in order, a non-empty signature, a PIN, a confirmation PIN,
                // and a match between the two. The match ignores case, so the comparison is not
                // case-sensitive for letters. The first check that fails stops the flow.
                if (signatureView.isBitmapEmpty()) {
                    Toast.makeText(this, "Provide your Signature", Toast.LENGTH_SHORT).show();
                } else {
                    if (edt_pin.getText().toString().isEmpty()) {
                        edt_pin.setError("Enter your Pin");
                        edt_pin.requestFocus();
                        return;
                    }
                    if (edt_confirmpin.getText().toString().isEmpty()) {
                        edt_confirmpin.setError("Confirm your Pin");
                        edt_confirmpin.requestFocus();
                        return;
                    }

                    if (edt_pin.getText().toString().equalsIgnoreCase(edt_confirmpin.getText().toString())) {
                        try {
                            showDialog();
                            // The signature pad's bitmap goes through the same JPEG quality-15
                            // compression and upload path as the photos.
                            bitmap = signatureView.getSignatureBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                            byte[] byteArray = stream.toByteArray();
                            StorageController.storeImage(false, byteArray, new UploadListener() {
                                @Override
                                public void failed() {
                                    dismissDialog();
                                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void success(Uri uri) {
                                    dismissDialog();
                                    // The signature URL joins imagePaths, so it is sent inside the
                                    // "images" JSON. The PIN is saved before prepareParams reads
                                    // it back from RealmUtils.
                                    imagePaths.add(uri.toString());
                                    RealmUtils.setPinLock(edt_pin.getText().toString());
                                    prepareParams();
                                }

                                @Override
                                public void completed(Task<Uri> task) {
                                    dismissDialog();
                                }
                            }, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "Error:" + e.getMessage());
                        }

                    } else {
                        Toast.makeText(this, getString(R.string.password_does_not_match), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.app_reset:
                // Clears only the drawing. No other step state is touched.
                signatureView.clearCanvas();
                break;
            case R.id.ibProfile:
                captureProfile();
                break;
            case R.id.edt_dob:
                // Opens a Holo-light date picker at the calendar's date. pickerListener writes the
                // chosen date into edt_dob.
                new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, pickerListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.app_step_one:
                handleStepOne();
                break;
            case R.id.app_step_two:
                // Step two moves on only if a profile upload or a 1234 result succeeded in this
                // same instance.
                if (isProfileUploaded) {
                    RealmUtils.setCurrentStep("Three");
                    restartApp();
                } else {
                    Toast.makeText(this, "Kindly upload your profile", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.app_step_three:
                // The first spinner entry "Select" is a placeholder, so choosing it blocks the
                // step. The ID number must also be non-empty.
                if (spn_national.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    Toast.makeText(this, "Select your Identification Type", Toast.LENGTH_SHORT).show();
                } else {
                    national = spn_national.getSelectedItem().toString();
                    number = edt_national.getText().toString();
                    if (number.isEmpty()) {
                        edt_national.setError("Enter your national ID");
                        edt_national.requestFocus();
                        return;
                    }
                    // The non-empty check runs before retainAll. retainAll then keeps only the
                    // URLs also present in photosAdapter.photos, so the JSON saved with the ID
                    // data matches what the grid holds.
                    if (imagePaths.size() > 0) {
                        imagePaths.retainAll(photosAdapter.photos);
                        RealmUtils.setStepThreeData(national, number, new Gson().toJson(imagePaths));
                        RealmUtils.setCurrentStep("Four");
                        restartApp();
                    } else {
                        Toast.makeText(this, "Capture Document Images", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.app_step_four:
                // Address fields are checked in the order P.O. box, ZIP code, location. The first
                // empty one gets an error and focus, and nothing is saved.
                if (edt_po_box.getText().toString().isEmpty()) {
                    edt_po_box.setError("Enter your P.O Box");
                    edt_po_box.requestFocus();
                    return;
                }
                if (edt_zip_code.getText().toString().isEmpty()) {
                    edt_zip_code.setError("Enter your ZIP Code");
                    edt_zip_code.requestFocus();
                    return;
                }
                if (edt_location.getText().toString().isEmpty()) {
                    edt_location.setError("Enter your Location");
                    edt_location.requestFocus();
                    return;
                }
                RealmUtils.setLocation(edt_po_box.getText().toString(), edt_zip_code.getText().toString(), edt_location.getText().toString());
                RealmUtils.setCurrentStep("Five");
                restartApp();
                break;
            case R.id.app_step_five:
                // The terms checkbox must be ticked before step six can be reached.
                if (checkBox.isChecked()) {
                    RealmUtils.setCurrentStep("Six");
                    restartApp();
                } else {
                    Toast.makeText(this, getString(R.string.please_accept), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Builds the final registration request from values saved in earlier steps, sends it, and on
     * "Success" stores the user's identity, sets the lock passcode and hands over to SignIn.
     */
    private void prepareParams() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        // Values come from RealmUtils rather than from this instance's fields, which start empty
        // in each instance that restartApp launches.
        params.put("fname", RealmUtils.getCollectedFirst());
        params.put("lname", RealmUtils.getCollectedLast());
        params.put("idno", RealmUtils.getCollectedIDNo());
        params.put("dob", RealmUtils.getCollectedDob());
        params.put("mpesano", RealmUtils.getCollectedPhone());
        params.put("pin", RealmUtils.getCollectedPIN());
        // The same collected PIN is sent as both "pin" and "password".
        params.put("password", RealmUtils.getCollectedPIN());
        params.put("gender", RealmUtils.getCollectedGender());
        params.put("location", RealmUtils.getCollectedLocation());
        params.put("deviceid", RealmUtils.getDeviceId());
        params.put("uniqueid", RealmUtils.getDeviceUniqueId());
        params.put("wifiid", "2.0.0.0.0");
        params.put("profile", RealmUtils.getProfileURL());
        // imagePaths is sent as a JSON array of strings holding the document URLs and the
        // signature URL.
        params.put("images", new Gson().toJson(imagePaths));
        params.put("devicename", DeviceDetails.getDeviceName());

        // Only the key names are logged, not the values.
        Log.e(TAG, "Params " + params.keySet());
        apiRepository.requestToken(params, 1, EndPoints.REGISTER_URL, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                Log.e(TAG, "onResponse: response is " + response);
                if (error == null) {
                    if (response != null) {
                        try {
                            // A response equal to the pdo string resource, ignoring case, counts
                            // as a failure. Any reply other than that or "Success" is shown to the
                            // user as it stands.
                            if (response.equalsIgnoreCase(getString(R.string.pdo))) {
                                Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            } else if (response.equalsIgnoreCase("Success")) {
                                RealmUtils.setPhoneNumber(RealmUtils.getCollectedPhone());
                                RealmUtils.setFullName(RealmUtils.getCollectedFirst() + " " + RealmUtils.getCollectedLast());
                                // The app lock's passcode is set to the registration PIN, and
                                // RealmUtils records that a passcode now exists.
                                LockManager.getInstance().getAppLock().setPasscode(RealmUtils.getCollectedPIN());
                                RealmUtils.setPassCode(true);
                                // SignIn starts in a cleared task, so back cannot return to this
                                // wizard.
                                startActivity(new Intent(MainActivity.this, SignIn.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                finish();
                            } else {
                                Toast.makeText(MainActivity.this, response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dismissDialog();
                        Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Sends the stored phone number to the terms endpoint. It treats any reply other than the pdo
     * string as the URL to show in TermsActivity, after recording "register" as where the terms
     * were opened from.
     */
    private void checkTerms() {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("Phone", RealmUtils.getPhoneNumber());
        apiRepository.requestToken(params, 1, EndPoints.TERMS_LINK, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                Log.e(TAG, "onResponse: response is " + response);
                if (error == null) {
                    if (response != null) {
                        try {
                            if (response.equalsIgnoreCase(getString(R.string.pdo))) {
                                Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            } else {
                                RealmUtils.setTermsFrom("register");
                                // The reply is passed as the "url" extra, and the flags clear the
                                // task, which removes this wizard from the back stack.
                                startActivity(new Intent(MainActivity.this, TermsActivity.class).putExtra("url", response)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dismissDialog();
                        Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Marks the coming crop as the profile photo, then opens the cropper. The result is handled by
     * the pickingProfileImage branch of onActivityResult.
     */
    private void captureProfile() {
        try {
            pickingProfileImage = true;
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(MainActivity.this);
        } catch (Exception error) {
            Log.e(TAG, "Error captureProfile:" + error.getMessage());
        }
    }


    /**
     * Validates the personal-details form, builds the full phone number and, if the device is
     * online, sends the step-one verification through demoVerfy.
     */
    private void handleStepOne() {
        device = DeviceDetails.getDeviceName();
        // deviceid and uniqueid both come from getDeviceUniqueId, so they always hold the same
        // ANDROID_ID value.
        deviceid = getDeviceUniqueId(MainActivity.this);
        uniqueid = getDeviceUniqueId(MainActivity.this);

        // The device ids are saved before any validation, so they are stored even when the form is
        // rejected.
        RealmUtils.setDeviceId(deviceid);
        RealmUtils.setDeviceUniqueId(uniqueid);

        Log.e(TAG, "Device Details:" + device + "\nID:" + deviceid + "\nUnique:" + uniqueid);

        // Trimmed copies are taken first. The emptiness checks below use the raw text, while the
        // length check uses the trimmed phone.
        phone = edt_phone.getText().toString().trim();
        invite = edt_memberno.getText().toString().trim();
        first = edt_fname.getText().toString().trim();
        last = edt_surname.getText().toString().trim();
        dob = edt_dob.getText().toString().trim();
        gender = spn_gender.getSelectedItem().toString();

        if (edt_phone.getText().toString().equalsIgnoreCase("")) {
            edt_phone.setError("Enter your phone number.");
            edt_phone.requestFocus();
            return;
        } else if (phone.length() != 9) {
            edt_phone.setError("Enter valid phone number.eg 7xxxx");
            edt_phone.requestFocus();
            return;
        } else if (edt_memberno.getText().toString().equalsIgnoreCase("")) {
            edt_memberno.setError("Enter invite code.");
            edt_memberno.requestFocus();
            return;
        } else if (edt_fname.getText().toString().equalsIgnoreCase("")) {
            edt_fname.setError("Enter first name.");
            edt_fname.requestFocus();
            return;
        } else if (edt_surname.getText().toString().equalsIgnoreCase("")) {
            edt_surname.setError("Enter last name.");
            edt_surname.requestFocus();
            return;
        } else if (edt_dob.getText().toString().equalsIgnoreCase("")) {
            edt_dob.setError("Enter date of birth.");
            edt_dob.requestFocus();
            return;
        } else if (spn_gender.getSelectedItem().toString().equalsIgnoreCase("Select")) {
            Toast.makeText(this, "Select your Gender", Toast.LENGTH_SHORT).show();
            return;
        }

        // Email is optional. When the field is empty, the literal "N/A" is stored in its place.
        if (!edt_email.getText().toString().equalsIgnoreCase("")) {
            email = edt_email.getText().toString().trim();
        } else {
            email = "N/A";
        }

        // The picker's country code digits are placed in front of the local number. For example,
        // code "44" and phone "712345678" give "44712345678".
        phoneNum = (codePicker.getSelectedCountryCode() + phone);
        Log.e(TAG, "PHONE NUMBER=" + phoneNum);

        // Without a connection, nothing is sent, and AppUtils shows its no-internet message.
        if (AppUtils.isOnline(MainActivity.this)) {
            Map<String, String> params = new HashMap<>();
            params.put("Phone", phoneNum);
            params.put("Code", invite);
            params.put("DeviceId", deviceid);
            params.put("UniqueId", uniqueid);
            params.put("DeviceName", device);

            demoVerfy(params);
        } else {
            AppUtils.noInternet(MainActivity.this, "An active internet connection is required to sign up", false);
        }


    }

    /**
     * Posts the step-one fields to EndPoints.STEP_ONE. Only a "Success" reply saves the collected
     * details and moves the wizard to step two.
     */
    private void demoVerfy(Map<String, String> params) {
        showDialog();
        apiRepository.requestToken(params, 1, EndPoints.STEP_ONE, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                Log.e(TAG, "onResponse: response is " + response);
                if (error == null) {
                    if (response != null) {
                        try {
                            if (response.equalsIgnoreCase(getString(R.string.pdo))) {
                                Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                            } else if (response.equalsIgnoreCase("Success")) {
                                // The collected details, including the full phone number with its
                                // country code, are saved only after the server accepts them. They
                                // are then read back by prepareParams in step six.
                                RealmUtils.setCollectedInfo(phoneNum, invite, first, last, email, dob, gender);
                                RealmUtils.setCurrentStep("Two");
                                restartApp();
                            } else {
                                Toast.makeText(MainActivity.this, response, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                            Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dismissDialog();
                        Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Both methods just forward to AppUtils's shared loading dialog. Every network and upload path
     * here pairs a show with a dismiss.
     */
    public void showDialog() {
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }

    /**
     * Formats the picked date as dd/MM/yyyy. The month from the picker is zero-based, so 1 is
     * added, and single digits get a leading zero.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // For example, year 1990, monthOfYear 2 and dayOfMonth 5 become "05/03/1990".
            String month = String.valueOf(monthOfYear + 1);
            String day = String.valueOf(dayOfMonth);

            if (month.length() == 1) {
                month = "0" + month;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            edt_dob.setText(day + "/" + month + "/" + year);
        }
    };

    /**
     * Fetches tokens from Api.BASE_TOKEN_URL with the first map, stores them, and then sends the
     * second map through processData. The loading dialog stays open across both calls.
     */
    private void submitData(Map<String, String> params, Map<String, String> params2) {
        showDialog();
        apiRepository.requestToken(params, 1, Api.BASE_TOKEN_URL, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                Log.e(TAG, "onResponse: token response received");
                if (error == null) {
                    if (response != null) {
                        try {
                            JSONObject jsonTicketObject = new JSONObject(response);
                            // The JSON reply must hold "refresh" and "access". If either is
                            // missing, a JSONException is thrown and ends in the error toast.
                            RealmUtils.setAccessToken(jsonTicketObject.getString("refresh"), jsonTicketObject.getString("access"));
                            processData(params2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissDialog();
                            Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        dismissDialog();
                        Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dismissDialog();
                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Posts the second map to Api.REGISTER_STEP_ONE_URL. It expects JSON with "Success", "Code"
     * and "message", and moves to step two only when Code is "200".
     */
    private void processData(Map<String, String> params2) {
        apiRepository.request(params2, 1, Api.REGISTER_STEP_ONE_URL, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                Log.e(TAG, "onResponse: response is " + response);
                Log.e(TAG, "onResponse: error is " + error);
                if (error == null) {
                    if (response != null) {
                        try {
                            JSONObject jsonTicketObject = new JSONObject(response);
                            // The value is not used. Reading it still makes a reply without
                            // "Success" throw a JSONException.
                            jsonTicketObject.getString("Success");
                            String code = jsonTicketObject.getString("Code");
                            String msg = jsonTicketObject.getString("message");
                            if (code.equalsIgnoreCase("200")) {
                                RealmUtils.setCurrentStep("Two");
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                restartApp();
                            } else {
                                // On any code other than 200, the server's message is shown and
                                // the collected details are saved anyway.
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                                RealmUtils.setCollectedInfo(phoneNum, invite, first, last, email, dob, gender);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Reads the platform's ANDROID_ID, caches it in device_unique_id and returns the cache. The
     * activity parameter is not used; the activity's own content resolver is used instead.
     */
    public String getDeviceUniqueId(Activity activity) {
        String android_id;
        try {
            android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            device_unique_id = android_id;
        } catch (Exception error) {
            Log.e(TAG, "Error:" + error.getMessage());
        }
        return device_unique_id;
    }


    /**
     * Moves the StepView to index i with animation. For 0 to 5 it leaves the view not done; any
     * other value jumps to index 6 and marks all steps done.
     */
    private void setStep(int i) {
        if (i == 0) {
            stepView.go(0, true);
            stepView.done(false);
        } else if (i == 1) {
            stepView.go(1, true);
            stepView.done(false);
        } else if (i == 2) {
            stepView.go(2, true);
            stepView.done(false);
        } else if (i == 3) {
            stepView.go(3, true);
            stepView.done(false);
        } else if (i == 4) {
            stepView.go(4, true);
            stepView.done(false);
        } else if (i == 5) {
            stepView.go(5, true);
            stepView.done(false);
        } else {
            stepView.go(6, true);
            stepView.done(true);
        }
    }

    /**
     * Relaunches this activity in a cleared task. The new instance runs onCreate and shows the
     * step just saved to RealmUtils, and this instance goes away with the old task along with its
     * in-memory state such as isProfileUploaded and position.
     */
    private void restartApp() {
        startActivity(new Intent(MainActivity.this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
