/*
 * Signs a returning user in by posting device identifiers to the server and, when the account is
 * recognised, opening CustomPinActivity in verification-only mode. A click on the proceed button,
 * when online, first queues UpdatePreferences, which stores the phone and name returned by the
 * server in RealmUtils. It then queues the account check in "FBUPD" mode without waiting for the
 * first reply. Device ids come from Settings.Secure.ANDROID_ID and are read only while
 * READ_PHONE_STATE is granted. Otherwise the permission is requested and an empty id is sent. The
 * fields deviceid and maclancard carry these values between the permission code and the request
 * bodies.
 */
package tormetra.apps.demoapp.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.ui.MainActivity;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;
import tormetra.github.omadahealth.lollipin.lib.managers.LockManager;

public class PoweredSignIn extends AppCompatActivity {
    private static final String TAG = PoweredSignIn.class.getSimpleName();
    Toolbar toolbar;
    Cache cache;
    Button customButton;
    Network network;
    StringRequest stringRequest;
    RequestQueue requestQueue;
    ProgressDialog pDialog;
    AlertDialog alertDialog;
    /**
     * Of these request codes, only READ_PHONE_STATE (5) is requested here. The others are handled
     * in onRequestPermissionsResult only by a toast on denial.
     */
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_CONTACTS = 4;
    private static final int TAG_CODE_PERMISSION_READ_PHONE_STATE = 5;
    private static final int TAG_CODE_PERMISSION_WIFI_STATE = 6;
    private static final int TAG_CODE_PERMISSION_READ_SMS = 7;
    /**
     * deviceid starts as null, becomes "" when the permission is missing and becomes ANDROID_ID
     * once it is granted. It is sent as the "deviceid" parameter.
     */
    String device_unique_id,fbProfile = null,deviceid = null,maclancard = null;
     String all,phone = null;
    /**
     * The "counterone" preferences are shared with ResetPin, which reads "resetfrompage" from
     * them. Tuma_OTP writes its markers here.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * These are filled with fixed values on each click. Only FBid and FBmail reach the server, as
     * facebookid and facebookemail.
     */
    String Name="";
    String linked="";
    String FBid="";
    String FBmail="";
    TelephonyManager telmgr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_powered_sign_in);
            toolbar= findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle("");

            setFonts();

            // This queue is built after setContentView, so it stays null if anything above throws,
            // which is why onStop and onDestroy null-check it.
            cache = new DiskBasedCache(getCacheDir(), 1024 * 1024); // 1MB cap
            network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
            sharedPreferences = this.getSharedPreferences("counterone", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();

            /** Logs the signing key hash **/
            try {
                // Hashes each signature of the named package with SHA and logs it in Base64, one
                // line per signature. If that package is not installed, NameNotFoundException is
                // swallowed, nothing is logged and setup continues.
                PackageInfo info = getPackageManager().getPackageInfo("tormetra.apps.counterfinale", PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }


            // The TelephonyManager is only stored and is not read anywhere in this class.
            telmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            customButton=(Button)findViewById(R.id.proceed);
            customButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // When offline, nothing is sent and AppUtils shows its no-internet dialog
                    // instead.
                    if(AppUtils.isOnline(v.getContext())){

                        try {
                            // This is queued before the account check, but both requests run on
                            // separate queues. The PIN screen can therefore open before the phone
                            // and name are stored.
                            UpdatePreferences();

                            /*  FACEBOOK INTEGRATION  */
                            Name = "FACEBOOK_JINA";
                            linked = "link";
                            FBid = "id";
                            FBmail ="not required";
                            // With fbProfile set to "00" here, the check below runs in "FBUPD" mode.
                            fbProfile ="00";
                  if(fbProfile.equalsIgnoreCase("00")) {

                      App.showToast(PoweredSignIn.this, "Kindly wait .....");
                      CheckExistFaceBook("FBUPD");
                  }
                  else if(fbProfile.equalsIgnoreCase("")){

                  }
                  else {
                      CheckExistFaceBook("OTP");
                  }

                        } catch (Exception e) {
                            // Any exception while queuing is only printed, so the click ends with
                            // no message to the user.
                            e.printStackTrace();
                        }
                    }else {
                        AppUtils.noInternet(PoweredSignIn.this, "An active internet connection is needed in order to proceed.", false);

                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * TUMETOKA decides whether a "0" status also counts as a match. The reply is plain text.
     * "success-1" opens the PIN screen in any mode, while "success-0" opens it only in "FBUPD".
     * "success" on its own leaves statuse as "" and does nothing. Anything not starting with
     * "success" shows a toast.
     */
    private void CheckExistFaceBook(final String TUMETOKA) {
        if (AppUtils.isOnline(this)) {

            StringRequest stringRequest;
            stringRequest = new StringRequest(StringRequest.Method.POST,
                    EndPoints.VALIDATE_ACCOUNT_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The length check keeps a reply with no hyphen from throwing. In that case
                    // statuse is empty and neither branch runs.
                    String[] arr= response.split("-");
                    String success =arr[0];
                    String statuse =arr.length > 1 ? arr[1] : "";
                    if (success.equalsIgnoreCase("success")) {

                        if(statuse.equalsIgnoreCase("1")){
                            LockManager.getInstance().getAppLock().setOnlyVerification(true);
                            Intent openPin = new Intent(PoweredSignIn.this, CustomPinActivity.class);
                            startActivity(openPin);

                        }
                        else if(statuse.equalsIgnoreCase("0") && TUMETOKA.equalsIgnoreCase("FBUPD")) {
                            LockManager.getInstance().getAppLock().setOnlyVerification(true);
                            Intent openPin = new Intent(PoweredSignIn.this, CustomPinActivity.class);
                            startActivity(openPin);

                        }
                    } else {
                        App.showToast(PoweredSignIn.this, "Could not verify your details");
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    App.error(error, PoweredSignIn.this);
                    error.printStackTrace();
                    NetworkResponse networkResponse = error.networkResponse;
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Permission and id are checked when Volley builds the body, so this request
                    // carries whatever deviceid holds then. If the permission is missing, the id
                    // goes out empty and the permission dialog is requested.
                    FetchPhoneStatePermission();

                    params.put("deviceid", deviceid);
                    params.put("unique", getDeviceUniqueId(PoweredSignIn.this));
                    params.put("facebookid",FBid);
                    params.put("facebookemail",FBmail );
                    return params;
                }
            };
            // A new queue is made for each call, its cache is cleared and caching is off, so every
            // reply comes from the server. DefaultRetryPolicy(50000, 1, 1.0f) waits 50 s and then
            // retries once. The backoff of 1.0 adds the timeout to itself, so the retry waits 100
            // s.
            RequestQueue requestQueue = Volley.newRequestQueue(PoweredSignIn.this);
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            requestQueue.add(stringRequest);

        }else {
            AppUtils.noInternet(PoweredSignIn.this, "An active internet connection is needed in order to proceed.", false);
        }
    }


    public void showDialog() {
        AppUtils.showDialog(this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }


    private void setFonts() {
    }


    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }

    }

    /**
     * maclancard gets a fixed value rather than one read from the hardware.
     * FetchPhoneStatePermission stores it in RealmUtils as the wifi id.
     */
    public void get_WIFI_DATA() {
        maclancard =  "02:00:00:00:00";

    }
    /**
     * When granted, copies ANDROID_ID, the unique id and the wifi value into RealmUtils.
     * UpdatePreferences reads them from there. Otherwise deviceid is emptied, the system dialog is
     * shown and the answer arrives in onRequestPermissionsResult with code 5.
     */
    public void FetchPhoneStatePermission() {
        int permissionCheckPhone = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (permissionCheckPhone == PackageManager.PERMISSION_GRANTED) {
            get_WIFI_DATA();
            // loadIDHere also writes the deviceid field. The params.put("deviceid", deviceid) that
            // follows in the callers therefore sees ANDROID_ID.
            RealmUtils.setDeviceId(loadIDHere());
            RealmUtils.setDeviceUniqueId(getDeviceUniqueId(PoweredSignIn.this));
            RealmUtils.setWifiId(maclancard);

        } else {
            // Without the permission an empty id is sent, as SignIn does.
            deviceid = "";
            ActivityCompat.requestPermissions(PoweredSignIn.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    TAG_CODE_PERMISSION_READ_PHONE_STATE);
        }
    }

    /**
     * This returns the deviceid field even when the read throws. In that case it returns the
     * previous value, which is null if nothing has been read yet.
     */
    private String loadIDHere() {
        try {
            deviceid = Settings.Secure.getString(PoweredSignIn.this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());

        }
        return deviceid;
    }

    /**
     * Opens MainActivity without finishing this one, so Back returns here.
     */
    public void Register(View v){
        Intent signUp = new Intent(PoweredSignIn.this, MainActivity.class);
        startActivity(signUp);
    }
    /**
     * Reads the same ANDROID_ID as loadIDHere. When the permission is granted, "deviceid" and
     * "unique" therefore carry equal values.
     */
    public String getDeviceUniqueId(Activity activity) {
        try {
            device_unique_id = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());

        }
        return device_unique_id;
    }


    /**
     * Only the phone-state result changes any state. Grants for the other codes do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case TAG_CODE_PERMISSION_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot get location.");
                }
                return;
            case TAG_CODE_PERMISSION_CONTACTS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read contacts.");
                }
                return;
            case TAG_CODE_PERMISSION_READ_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The second check returns early if the system still reports no permission
                    // despite a granted result.
                    if (ActivityCompat.checkSelfPermission(PoweredSignIn.this, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    deviceid = getDeviceUniqueId(PoweredSignIn.this);
                    // The summary is only logged. The value labelled IMEI is ANDROID_ID, because
                    // deviceid was just set from getDeviceUniqueId.
                    all= "IMEI " + deviceid;
                    all= all + " UNIQUE ID " + getDeviceUniqueId(PoweredSignIn.this);
                    all= all + " WIFI " + maclancard;
                    Log.d("data",all);
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read phone state.");
                }
                return;
            case TAG_CODE_PERMISSION_WIFI_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This is the same fixed value that get_WIFI_DATA assigns.
                    maclancard =  "02:00:00:00:00";

                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read wifi state.");
                }
                return;
            case TAG_CODE_PERMISSION_READ_SMS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read sms.");
                }
                return;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }






    /**
     * Posts the device ids to the OTP endpoint. Only a reply equal to "success", ignoring case, is
     * acted on. It records signin/signin/OTP under fromwhere, origin and towhere, then finishes.
     * Any other reply is shown as a toast.
     */
    private void Tuma_OTP() {
        StringRequest stringRequest;
        stringRequest = new StringRequest(StringRequest.Method.POST,
                EndPoints.SEND_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("success")) {
                    editor = sharedPreferences.edit();
                    editor.putString("fromwhere", "signin");
                    editor.putString("origin", "signin");
                    editor.putString("towhere", "OTP");
                    editor.apply();
                    // commit writes synchronously, so the markers are saved before finish runs.
                    editor.commit();
                    finish();
                } else {
                    App.showToast(PoweredSignIn.this, response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                App.error(error, PoweredSignIn.this);
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                FetchPhoneStatePermission();
                params.put("deviceid", deviceid);
                params.put("unique", getDeviceUniqueId(PoweredSignIn.this));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(PoweredSignIn.this);
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Expects JSON {"success":1,"message":"success-<phone>-<name>"}. The message is split on '-',
     * so arr[1] is the phone and arr[2] the name. A name containing a hyphen is cut at that
     * hyphen. A reply that is not JSON, or a message without a name part, is only logged.
     */
    public void UpdatePreferences() {
        StringRequest stringRequest;
        stringRequest = new StringRequest(StringRequest.Method.POST,
                EndPoints.UPDATE_PREFRENCES_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String  response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    int success = jObj.getInt("success");
                    if (success == 1) {
                        String msg=jObj.getString("message");
                        String[] arr= msg.split("-");
                        String  statuse=arr[0];

                        if (statuse.equalsIgnoreCase("success")) {
                            String phone=arr[1];
                            String name=arr[2];
                            RealmUtils.setPhoneNumber(phone);
                            RealmUtils.setFullName(name);
                        }else {
                            App.showToast(PoweredSignIn.this, jObj.getString("message"));
                        }

                    } else {
                        App.showToast(PoweredSignIn.this, jObj.getString("message"));
                    }
                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                App.error(error, PoweredSignIn.this);
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the ids that FetchPhoneStatePermission last stored in RealmUtils. This
                // request does not call FetchPhoneStatePermission itself.
                params.put("deviceid", RealmUtils.getDeviceId());
                params.put("unique", RealmUtils.getDeviceUniqueId());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(PoweredSignIn.this);
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }


    /**
     * Asks for confirmation before leaving. "Yes" finishes this screen and starts the launcher's
     * home intent; "No" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        alertDialog = new AlertDialog.Builder(PoweredSignIn.this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage("Are you sure you want to exit?");
        alertDialog.setButton(Dialog.BUTTON_NEUTRAL, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both branches call finish, so the SDK check leaves behaviour the same on
                        // every version.
                        if (Build.VERSION.SDK_INT >= 16)
                            finish();
                        else {
                            finish();
                        }
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        startActivity(intent);
                    }
                });
        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

    }




    /**
     * Only the queue built in onCreate is stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
