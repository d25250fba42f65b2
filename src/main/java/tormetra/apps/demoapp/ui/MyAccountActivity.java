/*
 * Shows the signed-in user's account screen and lets the user replace the profile photo and both
 * sides of the ID photo. The stored account is read from Realm and shown first, then refreshed
 * from the server with a Volley GET keyed by the phone number. A Realm change listener re-renders
 * the views whenever the stored account changes. Images are drawn with Glide from URLs held on the
 * account. After a new image is chosen, its URL is posted back to the server. The profile path
 * runs through the cropper and StorageController, and the ID path runs through BackCameraActivity
 * and its static NA_ID_BACK flag.
 */
package tormetra.apps.demoapp.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.realm.RealmChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.camera.BackCameraActivity;
import tormetra.apps.demoapp.listeners.UploadListener;
import tormetra.apps.demoapp.model.Account;
import tormetra.apps.demoapp.storage.StorageController;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Handles the screen's own click listener for the ID buttons and the back arrow; the profile edit
 * button has its own anonymous listener.
 */
public class MyAccountActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Serves as both the log tag and the Volley request tag, so onStop can cancel every request
     * this screen queued.
     */
    private static final String TAG = "MyAccountActivity";

    TextView tv_account, tv_shares_cont, tv_shares, nameTv, emailTv, statusTv, phoneTv, idTv, limitTv, labelTv;
    LinearLayout linearLayoutID, linearLayoutLabels;
    ImageView id, id2, profile, ivBack;
    Button idBtn, payBtn;
    FloatingActionButton editImage, editId, editId2;


    /**
     * A private queue built in onCreate and stopped in onDestroy, rather than a shared application
     * queue.
     */
    RequestQueue requestQueue;
    /**
     * Reused for whichever request was created last; only the queue keeps earlier requests alive.
     */
    StringRequest stringRequest;
    Cache cache;
    Network network;

    Spinner Gender, Church;
    Button changeDate;
    DatePickerDialog datePickerDialog;
    AppCompatButton Submit, Edit;
    Toolbar toolbar;
    int month;
    String genders, emails, dob, pass, cpass, idpp, quest, questanswer, IDInum;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    JSONArray center = null;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * A Realm-managed object from RealmUtils; setData and loadImage read every displayed value
     * from it.
     */
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged, so the activity stays open with whatever
        // views were bound before the failure.
        try {
            setContentView(R.layout.activity_account);
            // A 1024 * 1024 = 1,048,576 byte disk cache in the app cache directory; requests below
            // disable caching and clear it anyway.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024);
            network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // The Volley dispatchers must be started before requests added later are processed.
            requestQueue.start();

            changeStatusBarColor();
            ivBack = findViewById(R.id.ivBack);
            profile = findViewById(R.id.profileImageView);
            id = findViewById(R.id.ivID);
            id2 = findViewById(R.id.ivID2);
            editImage = findViewById(R.id.ibProfile);
            idBtn = findViewById(R.id.btn_ID_upload);
            editId = findViewById(R.id.fabChangeID);
            editId2 = findViewById(R.id.fabChangeID2);
            linearLayoutID = findViewById(R.id.ll_ID);
            linearLayoutLabels = findViewById(R.id.ll_labels);

            tv_account = findViewById(R.id.tv_account);

            // Launches the cropper; the cropped image comes back in onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(MyAccountActivity.this);
                    } catch (Exception e) {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }
                }
            });
            editId.setOnClickListener(this);
            editId2.setOnClickListener(this);
            idBtn.setOnClickListener(this);
            ivBack.setOnClickListener(this);

            sharedPreferences = getSharedPreferences("counterone", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

            tv_shares_cont = findViewById(R.id.tv_shares_cont);
            tv_shares = findViewById(R.id.tv_shares);

            nameTv = findViewById(R.id.tv_name);
            emailTv = findViewById(R.id.tv_email);
            statusTv = findViewById(R.id.tv_status);
            phoneTv = findViewById(R.id.tv_mpesa);
            idTv = findViewById(R.id.tv_id);
            limitTv = findViewById(R.id.tv_loan_limit);
            labelTv = findViewById(R.id.tv_activate);
            payBtn = findViewById(R.id.btn_pay);

            // Runs last because setData writes into the views bound above; running it earlier
            // would leave those fields null.
            loadAccount();

        } catch (Exception layoutException) {

            Log.e(TAG, "Layout Error:" + layoutException.getMessage());
        }


    }

    /**
     * Loads the stored account, renders it at once, then asks the server for a fresh copy. The
     * activity closes itself if there is no name or phone to work with.
     */
    private void loadAccount() {
        account = RealmUtils.getAccount();
        // If RealmUtils returns null here, the call throws and onCreate's catch only logs it.
        if(account.getName() == null){
            App.showToast(this,"Oops! An error occurred retrieving your account, please try again later.");
            finish();
            return;
        }
        // Realm calls this whenever a change to this object is committed, so the screen re-renders
        // without a new query.
        account.addChangeListener(new RealmChangeListener<Account>() {
            @Override
            public void onChange(Account account) {
                MyAccountActivity.this.account = account;
                setData();
            }
        });

        // Renders the local copy straight away, before any network reply.
        setData();

        String tag_string_req = TAG;
        Log.e(tag_string_req, "loadAccount: NUMBER IS "+account.getPhone() );
        // The phone number is the key of the GET URL, so a null or empty phone makes the refresh
        // impossible and the screen closes.
        if (account.getPhone() == null || account.getPhone().isEmpty()){
            App.showToast(this,"Oops! An error occurred retrieving your account, please try again later.");
            finish();
        }else {
            // The phone string is appended directly to ACCOUNT_URL with no separator or encoding
            // added here.
            stringRequest = new StringRequest(Request.Method.GET, EndPoints.ACCOUNT_URL + account.getPhone(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("MyAccount ->", response);
                    try {
                        // A body counts as usable only if it is non-empty, is not the literal "[]"
                        // and does not contain the text of the pdoexception string resource;
                        // otherwise nothing is written.
                        if (!response.isEmpty() && !response.equalsIgnoreCase("[]") && !response.contains(getString(R.string.pdoexception))) {
                            Type type = new TypeToken<List<Account>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson maps the JSON array to Account objects and only the first one
                            // is stored; an empty or malformed array throws and lands in the outer
                            // catch.
                            List<Account> accounts = gson.fromJson(response, type);
                            RealmUtils.updateAccount(accounts.get(0));
                            try {
                                // The Realm update above has already happened, so a JSONException
                                // in this second parse cannot undo it.
                                JSONArray jsonArray = new JSONArray(response);

                                String totalshares = jsonArray.getJSONObject(0).getString("Totalshares");
                                Log.e(TAG,"Totalshares:"+totalshares);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e(TAG,"Error=>"+e.getLocalizedMessage());
                            }


                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error:" + e.getMessage());
                    }


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                // Volley sends getParams only as a body for POST or PUT, so this empty map has no
                // effect on the GET.
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<>();
                }
            };
            // Adding request to request queue
            stringRequest.setTag(tag_string_req);
            // Clearing the cache and disabling caching make each refresh go to the network.
            requestQueue.getCache().clear();

            stringRequest.setShouldCache(false);
            // 50000 ms timeout with one retry and backoff 1.0: the retry's timeout grows to 50000
            // + 50000 * 1.0 = 100000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Called from loadAccount and from the Realm listener; any failure is logged and the screen
     * keeps its previous contents.
     */
    private void setData() {
        try {
            nameTv.setText(account.getName());
            emailTv.setText(account.getEmail());
            statusTv.setText(account.getStatus());
            phoneTv.setText(account.getPhone());
            idTv.setText(account.getIdNumber());
            limitTv.setText(account.getLoanLimit());

            tv_account.setText(account.getAccountNo());
            tv_shares_cont.setText(account.getShareContibution());
            tv_shares.setText(account.getTotalshares());
            // The three calls cover the profile, front ID and back ID images, in that order; with
            // toServer false they only display.
            loadImage(true, false,false);
            loadImage(false, false,false);
            loadImage(false, false,true);
        } catch (Exception e) {
            Log.e(TAG,"Error:"+e.getMessage());
        }
    }

    /**
     * fromAccount selects the profile image. Otherwise isBackID chooses between the back and front
     * ID. toServer additionally posts the chosen URL to PROF_UPDATE_URL.
     */
    private void loadImage(boolean fromAccount, boolean toServer, boolean isBackID) {
        String url = fromAccount ? account.getProfileURL() :( isBackID ?account.getIdBackURL() : account.getIdFrontURL());
        // A null URL becomes "", so the emptiness checks below never see null and Glide is handed
        // an empty string.
        final String finalUrl = url == null ? "" : url;
        Log.e(TAG, "loadImage: url is " + finalUrl);

        try {
            // The profile always uses the profile placeholder. An ID uses missing when it has no
            // URL and id2 while a URL loads.
            Glide.with(MyAccountActivity.this)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .load(finalUrl)
                    .placeholder(fromAccount ? R.drawable.profile : (finalUrl.isEmpty() ? R.drawable.missing : R.drawable.id2))
                    .into(fromAccount ? profile : (isBackID ?id2 : id));

        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
        // The upload button's visibility is decided by the last ID call; in setData that is the
        // back image. A front URL with an empty back therefore still ends with idBtn visible.
        if (!fromAccount && !(finalUrl.isEmpty())) {
            linearLayoutID.setVisibility(View.VISIBLE);
            linearLayoutLabels.setVisibility(View.VISIBLE);
            idBtn.setVisibility(View.GONE);
            editId.show();
            editId2.show();

        } else if (!fromAccount && finalUrl.isEmpty()) {
            idBtn.setVisibility(View.VISIBLE);
        }
        if (!finalUrl.isEmpty()) {
            // Only the onActivityResult paths pass toServer as true.
            if (toServer) {
                // Both listeners dismiss the progress dialog, whether the request succeeds or
                // fails.
                showDialog();
                stringRequest = new StringRequest(Request.Method.POST, EndPoints.PROF_UPDATE_URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("Full Response is ->", response);
                        dismissDialog();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialog();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> hashMap = new HashMap<>();

                        // Exactly one of photo, idphoto or idphotoback carries the URL and the
                        // rest are empty. For example, a back ID sends idphotoback=url, idphoto=""
                        // and photo="", along with the phone from RealmUtils.
                        if (fromAccount) {
                            hashMap.put("photo", finalUrl);
                            hashMap.put("idphoto", "");
                            hashMap.put("idphotoback", "");
                        }else {
                            if(isBackID){
                            hashMap.put("idphotoback", finalUrl);
                            hashMap.put("idphoto", "");
                            hashMap.put("photo", "");
                        }else {
                            hashMap.put("idphoto", finalUrl);
                            hashMap.put("idphotoback", "");
                            hashMap.put("photo", "");
                        }
                            hashMap.put("photo", "");
                        }
                        hashMap.put("phone", RealmUtils.getPhoneNumber());

                        return hashMap;
                    }
                };
                // Adding request to request queue
                stringRequest.setTag(TAG);
                requestQueue.getCache().clear();
                stringRequest.setShouldCache(false);
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
                requestQueue.add(stringRequest);
            }
        }
    }

    /**
     * Only API 21 and above support setStatusBarColor, so older devices keep the theme's status
     * bar.
     */
    private void changeStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * The front change button and the upload button both start the front capture; fabChangeID2
     * starts the back capture. NA_ID_BACK must be set before launching, because onActivityResult
     * reads it again to choose the image.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();

        if (i == R.id.fabChangeID || i == R.id.btn_ID_upload) {
            BackCameraActivity.NA_ID_BACK = false;
            Intent intent = new Intent(this, BackCameraActivity.class);
            startActivityForResult(intent, 1235);

        } else if (i == R.id.fabChangeID2) {
            BackCameraActivity.NA_ID_BACK = true;
            Intent intent = new Intent(this, BackCameraActivity.class);
            startActivityForResult(intent, 1235);

        } else if (i == R.id.ivBack) {
            onBackPressed();

        }
    }

    /**
     * Cancels every request tagged with TAG when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Delegates to AppUtils, which is also what dismissDialog closes.
     */
    public void showDialog() {
        AppUtils.showDialog(MyAccountActivity.this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the side recorded in NA_ID_BACK from the account's stored URL and posts that URL
        // to the server.
        if (requestCode == 1235 && resultCode == RESULT_OK) {
            loadImage(false, true, BackCameraActivity.NA_ID_BACK);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked so the error branch can still
            // call getError.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Decodes the full cropped image and re-encodes it as JPEG at quality 15 on
                    // the 0–100 scale, trading quality for a smaller upload.
                    Bitmap bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                    bitmap1.compress(Bitmap.CompressFormat.JPEG, 15, bStream);
                    byte[] input = bStream.toByteArray();


                    showDialog();
                    // On success the download URL is saved to Realm first, so loadImage(true,
                    // true, false) reads the new profile URL, displays it and posts it. Every
                    // callback dismisses the dialog.
                    StorageController.storeImage(true, input, new UploadListener() {
                        @Override
                        public void failed() {
                            dismissDialog();
                            Toast.makeText(MyAccountActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void success(Uri url) {
                            dismissDialog();
                            RealmUtils.setProfileURL(url.toString());
                            loadImage(true, true,false);
                        }

                        @Override
                        public void completed(Task<Uri> task) {
                            dismissDialog();
                        }
                    },false);

                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error:" + e.getMessage());
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(MyAccountActivity.this, "Error Encountered", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * The toolbar's home arrow closes the screen instead of navigating up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removing the Realm listeners stops setData running against a destroyed activity, and
     * stopping the queue ends its dispatcher threads.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (account != null)
            account.removeAllChangeListeners();
        if (requestQueue != null)
            requestQueue.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
