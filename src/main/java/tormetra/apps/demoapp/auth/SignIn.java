/*
 * Decides which screen the app opens on launch and registers the device with the backend. onCreate
 * reads the stored phone number and branches three ways: no number runs checkDevice, an empty
 * number goes to next, and any other number is confirmed with a GET in loadAccount, which then
 * leads to next or checkDevice. next shows a one-time welcome dialog that asks for phone-state and
 * location permissions, or sends a passcode user to the PIN screen, or asks for phone state before
 * checkDevice; permission answers come back through onRequestPermissionsResult, keyed by request
 * code. checkDevice posts the device identifiers and parses a dash-separated reply into stored
 * profile and fee values, and proceed then picks the next screen. Both network calls share one
 * Volley queue, which is created in onCreate and cancelled by tag in onDestroy.
 */
package tormetra.apps.demoapp.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.BuildConfig;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.ui.Home;
import tormetra.apps.demoapp.ui.MainActivity;
import tormetra.apps.demoapp.utility.AppUtils;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Keeps its working state in instance fields, so the device ids written by checkDevice, getStarted
 * or a permission handler are the values the POST body reads later.
 */
public class SignIn extends AppCompatActivity {

    private static final String TAG = "SignIn";
    Cache cache;
    Network network;
    /**
     * Belongs to this activity alone: it is built and started in onCreate, and cancelled and
     * stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Holds only the latest request, because loadAccount and checkDevice each overwrite it.
     */
    StringRequest stringRequest;
    private Dialog dialog;

    EditText mpesa;
    EditText passwad;
    AppCompatButton buttonLogin;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TelephonyManager telmgr;
    WifiManager wmgr;
    /**
     * These three start empty and are refilled whenever checkDevice, getStarted or a permission
     * result reads the identifiers again.
     */
    String deviceid = "";
    String maclancard = "";
    String DuniqueID = "";


    TextInputEditText PhoneP;

    int PermissionResult;
    AlertDialog alertDialog;
    Button signupp;

    /**
     * Request code for the combined phone-state and location request that
     * checkAndRequestPermissions makes; its answer is handled in the
     * REQUEST_ID_MULTIPLE_PERMISSIONS case.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    String all = null;
    String phone = null;
    String password = null;

    private static final int REQUEST_READ_PHONE_STATE = 2;
    String device_unique_id;
    private Intent intent;

    /**
     * Value 9 matches the literal case 9 in onRequestPermissionsResult, which stores the ids and
     * starts this screen again on a grant.
     */
    private static final int RequestContactPermission = 9;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 1;

    /**
     * Codes 3 to 7 each have a case in onRequestPermissionsResult that shows a toast on denial;
     * only codes 5 and 6 do anything on a grant.
     */
    private static final int TAG_CODE_PERMISSION_LOCATION = 3;
    private static final int TAG_CODE_PERMISSION_CONTACTS = 4;
    private static final int TAG_CODE_PERMISSION_READ_PHONE_STATE = 5;
    private static final int TAG_CODE_PERMISSION_WIFI_STATE = 6;
    private static final int TAG_CODE_PERMISSION_READ_SMS = 7;
    private static final int TAG_CODE_PERMISSION_READ_CONTACTS = 8;

    TextView textView;


    private boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // All of the setup runs inside one try, so an exception is only logged and leaves the
        // screen showing whatever was set up before it.
        try {
            setContentView(R.layout.activity_sign_in);
            textView = findViewById(R.id.sign09);
            textView.setText(Html.fromHtml(getString(R.string.already_registered)));
            // Disk cache capped at 1024 * 1024 = 1,048,576 bytes in the app cache directory. The
            // queue must be started before it dispatches the requests added to it.
            cache = new DiskBasedCache(this.getCacheDir(), 1024 * 1024); // 1.0MB
            network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();


            PermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

            signupp = (Button) findViewById(R.id.sign07);
            // This editor is created once here and reused; getStarted and the code-9 handler each
            // take a fresh one before they write the showelcome flag.
            sharedPreferences = this.getSharedPreferences("counterone", Context.MODE_PRIVATE);

            editor = sharedPreferences.edit();


            // Tapping the already-registered text calls deviceChanged, which needs a connection.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deviceChanged();

                }
            });


            // The first-launch flag is cleared before any routing, so it is cleared even when the
            // EXIT extra closes the screen just below.
            RealmUtils.setFirstTime(false);

            telmgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


            // Another screen can start this one with EXIT set to true to close it at once; the
            // return skips all routing.
            if (getIntent().getBooleanExtra("EXIT", false)) {
                finish();
                return;
            }

            // Three-way routing on the stored number. Null means nothing is stored, so the device
            // is checked with the server. Empty skips the account lookup and goes to next. Any
            // other value is first confirmed by loadAccount.
            String phone = RealmUtils.getPhoneNumber();
            Log.e(TAG, "Username:" + phone);
            if (phone != null) {
                if (phone.isEmpty()) {
                    next();
                } else {
                    loadAccount(phone);
                }
            } else {
                checkDevice();
            }


        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Lists only the permissions still missing out of coarse location, fine location and phone
     * state, and requests them together. It returns true only when none is missing, so the caller
     * can run getStarted at once; on false the answer arrives later in the
     * REQUEST_ID_MULTIPLE_PERMISSIONS case. For example, if phone state is already granted, only
     * the two location permissions are requested.
     */
    private boolean checkAndRequestPermissions() {
        int permissionSendMessage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        int locationPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int locationPermission2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (locationPermission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionSendMessage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }


    /**
     * Asks the server for the account of the given phone number, which is appended to the account
     * URL, while the progress dialog shows. An empty body or [] means there is no account: the
     * counterone preferences are cleared synchronously with commit and the device is checked
     * again. Any other body moves on to next. A network error is reported and only hides the
     * dialog, so the screen stays where it is.
     */
    private void loadAccount(String phone) {
        showDialog();
        stringRequest = new StringRequest(Request.Method.GET, EndPoints.ACCOUNT_URL + phone,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissDialog();
                        Log.e("MyAccount ->", response);
                        try {
                            if (response.isEmpty() || response.equalsIgnoreCase("[]")) {
                                getApplicationContext().getSharedPreferences("counterone", MODE_PRIVATE).edit().clear().commit();
                                checkDevice();
                                return;
                            }
                            next();
                        } catch (Exception e) {
                            Log.e(TAG, "Error:" + e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        App.postError(error);
                        dismissDialog();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                return data;
            }
        };
        stringRequest.setTag(TAG);
        // Clearing the cache and turning caching off makes every lookup go to the network.
        requestQueue.getCache().clear();
        stringRequest.setShouldCache(false);
        // 50,000 ms timeout, one retry and a multiplier of 1. Volley adds the timeout times the
        // multiplier to itself, so the retry waits 100,000 ms and a failure can take about 150
        // seconds to reach the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
        requestQueue.add(stringRequest);
    }

    /**
     * Routes a returning user. If the welcome dialog has not been accepted yet, it shows that
     * dialog. After that, a set passcode sends the user to CustomPinActivity whatever the
     * logged-out flag is. Without a passcode it needs a connection and runs getInfor, which leads
     * to checkDevice.
     */
    private void next() {
        Log.e(TAG, "next: welcomed? " + RealmUtils.welcomed());
        Log.e(TAG, "next: phone? " + RealmUtils.getPhoneNumber());
        if (RealmUtils.welcomed()) {
            boolean passcode = RealmUtils.isPassCodeSet();
            boolean loggedOut = RealmUtils.loggedOut();
            if (loggedOut && passcode) {
                startActivity(new Intent(SignIn.this, CustomPinActivity.class));
                finish();

            } else if (loggedOut == false && passcode == true) {
                startActivity(new Intent(SignIn.this, CustomPinActivity.class));
                finish();

            } else {
                if (AppUtils.isOnline(this)) {
                    getInfor();
                } else {
                    AppUtils.noInternet(SignIn.this, "An active internet connection is required to sign in", true);
                }
            }

        } else {
            Welcome();
        }
        // The layout also wires the sign-up button to register() through android:onClick, so it works
        // on paths that never call next().
        signupp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(v);
            }
        });

    }

    /**
     * Runs once all welcome permissions are granted, or once the user has blocked the prompt for
     * good. It records the device ids and the showelcome flag, then starts this activity with
     * CLEAR_TOP. With the default launch mode, that finishes this instance and creates a new one,
     * whose onCreate routes again with welcomed now true.
     */
    private void getStarted() {
        try {
            deviceid = getDeviceNow();
            DuniqueID = getDeviceUniqueId(SignIn.this);
            editor = sharedPreferences.edit();

            // Fixed value stored as the wifi id; checkDevice and the permission handlers use the
            // same literal.
            maclancard = "02:00:00:00";
            RealmUtils.setDeviceId(deviceid);
            RealmUtils.setDeviceUniqueId(getDeviceUniqueId(SignIn.this));
            RealmUtils.setWifiId(maclancard);
            editor.putString("showelcome", "preset");
            editor.apply();
            Intent splash = new Intent(SignIn.this, SignIn.class);
            splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(splash);
            return;
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }

    }


    /**
     * Both buttons share okListener, which tells them apart by its which argument (BUTTON_POSITIVE
     * or BUTTON_NEGATIVE).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SignIn.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    /**
     * The button records welcomed before it asks for permissions. As a result, a later launch
     * takes next's passcode or getInfor path even if the user leaves at the permission prompt.
     */
    private void Welcome() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_congrat);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        View btnAction = dialog.findViewById(R.id.bt_action);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RealmUtils.setWelcomed(true);
                if (checkAndRequestPermissions()) {
                    getStarted();
                    // carry on the normal flow, as the case of  permissions  granted.
                }
            }
        });
        dialog.show();
    }


    /**
     * Opens MainActivity only when AppUtils reports a connection. It does not finish this screen,
     * so pressing back returns here.
     */
    public void register(View view) {
        if (AppUtils.isOnline(this)) {
            startActivity(new Intent(SignIn.this, MainActivity.class));
        } else {
            AppUtils.noInternet(SignIn.this, "An active internet connection is required for account creation.", false);
        }

    }


    /**
     * Requests READ_PHONE_STATE under code 1234 when it is missing. The result handler then runs
     * checkDevice() on grant or closes the screen on denial.
     */
    private void getInfor() {
        if (ActivityCompat.checkSelfPermission(SignIn.this,
                android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppUtils.requestPermission(Manifest.permission.READ_PHONE_STATE, SignIn.this, 1234);
        } else {
            checkDevice();
        }
    }

    /**
     * Gathers the device identifiers, stores them, and posts them to the device-check endpoint.
     * Without READ_PHONE_STATE the device id is sent as an empty string rather than left out.
     */
    private void checkDevice() {
        try {
            if (ActivityCompat.checkSelfPermission(SignIn.this,
                    android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                deviceid = "";
            } else {
                deviceid = getDeviceNow();
            }

            DuniqueID = getDeviceUniqueId(SignIn.this);
            maclancard = "02:00:00:00";

            RealmUtils.setDeviceId(deviceid);
            RealmUtils.setDeviceUniqueId(DuniqueID);
            RealmUtils.setWifiId(maclancard);
            Log.e(TAG, "Device ID:\n" + deviceid + "\n" + DuniqueID);


            // A null here comes from a null or failed ANDROID_ID read. The method then ends with
            // only log output and sends no request.
            if (maclancard == null || deviceid == null || DuniqueID == null) {

                System.out.println("IDS " + maclancard + " " + DuniqueID + " " + deviceid);
                Log.d("STATUS", "IDS not set");
                return;
            }

            Log.e("Verifying Device", "Working..");


            // The dialog is shown only after the null check, so the early return above never
            // leaves it open.
            showDialog();

            stringRequest = new StringRequest(Request.Method.POST, EndPoints.DEVICE_CHECK_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissDialog();
                            if (response != null) {
                                Log.e("SignIn", " Your device Response ---> " + response);

                                try {
                                    // The reply is split on dashes. On success the fields used
                                    // are: 0 the status, 1 a profile, 2 a phone number, 4 a name,
                                    // and 6 and 7 two hash-separated fee groups. For example,
                                    // success-P-N-x-A-y-c#5#100-s#3#50 stores interest 5 and fee
                                    // 100 for the cash advance, and 3 and 50 for the shopping
                                    // advance. A reply with too few fields throws on the index;
                                    // the catch below only logs it, so proceed is not reached.
                                    String[] arr = response.split("-");

                                    if (arr[0].equalsIgnoreCase("success")) {//you've been found


                                        // An empty profile field skips every store below, but the
                                        // flow still reaches proceed as long as field 4 exists.
                                        if (arr[1] != null && !arr[1].equalsIgnoreCase("")) {
                                            RealmUtils.setFbProfile(arr[1]);
                                            // An empty phone field leaves the number already
                                            // stored unchanged.
                                            if (arr[2] != null && !arr[2].isEmpty()) {
                                                RealmUtils.setPhoneNumber(arr[2]);
                                            }
                                            Log.e("Sign in", "SIGN IN onResponse: mpesa number is " + arr[2]);
                                            String fname = arr[4];
                                            String cashAdvanceApp = arr[6];
                                            String[] cashAdvanceAppVal = cashAdvanceApp.split("#");
                                            RealmUtils.setCashAdvanceInterestRate(cashAdvanceAppVal[1]);
                                            RealmUtils.setCashAdvanceAdminFee(cashAdvanceAppVal[2]);

                                            String shoppingAdvanceApp = arr[7];
                                            String[] shoppingAdvanceAppVal = shoppingAdvanceApp.split("#");
                                            RealmUtils.setShoppingAdvanceInterestRate(shoppingAdvanceAppVal[1]);
                                            RealmUtils.setShoppingAdvanceAdminFee(shoppingAdvanceAppVal[2]);


                                            Log.e("Device  Response true", arr[0]);
                                        } else {
                                            Log.e("SignIn", " Your device Response ---> " + response);
                                        }


                                        Log.e("Email Verified:", arr[4]);
                                        proceed();

                                    } else {

                                        Log.e("Response false", arr[0]);
                                        // On failure, field 0 itself holds a hash-separated code,
                                        // so x#AUNIQ gives AUNIQ. A field 0 with no hash throws on
                                        // r[1] and is only logged. The profile is reset to 00
                                        // before the code is compared.
                                        String arrR = arr[0];

                                        String[] r = arrR.split("#");
                                        String res = r[1];

                                        RealmUtils.setFbProfile("00");
                                        // AUNIQ opens DeviceChange without finishing this screen.
                                        // Any other code shows the welcome toast and leaves the
                                        // user here.
                                        if (res.equalsIgnoreCase("AUNIQ")) {
                                            App.showToast(SignIn.this.getBaseContext(), "Seems your details changed. Kindly verify your details ");
                                            Intent i = new Intent(SignIn.this, DeviceChange.class);
                                            startActivity(i);
                                        } else {

                                            App.showToast(SignIn.this.getBaseContext(), getString(R.string.welcome_to_app));

                                        }


                                    }
                                } catch (Exception e) {

                                    try {
                                        Log.e("Error", "Exception" + e.getMessage());
                                        return;
                                    } catch (Exception e2) {
                                        Log.e("Error", "Exception" + e2.getMessage());
                                    }
                                }
                            } else {
                                // Reached only when the body is null.
                                Toast.makeText(SignIn.this, "Can't reach the server", Toast.LENGTH_SHORT).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            dismissDialog();
                            App.error(error, SignIn.this);

                            NetworkResponse response = error.networkResponse;

                            // Only errors without a body, such as no connection, add the
                            // connectivity hint and fall through to the class-name log.
                            if (response != null && response.data != null) {
                                String jsError = response.data.toString();
                                System.out.println("Error getting info sds--->" + jsError);
                                return;
                            }
                            App.showToast(SignIn.this, "Kindly check if you have internet access.");
                            String simpleName = error.getClass().getSimpleName();
                            if (!TextUtils.isEmpty(simpleName)) {
                                System.out.println("Error getting info --->" + simpleName);
                            }
                        }
                    }
            ) {

                // Volley calls this when it builds the body, so the field values at send time are
                // posted, not those at request creation.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("deviceid", deviceid);
                    params.put("wifi", maclancard);
                    params.put("uniqid", DuniqueID);
                    params.put("appversion", String.valueOf(BuildConfig.VERSION_CODE));
                    return params;
                }
            };
            stringRequest.setTag(TAG);
            requestQueue.getCache().clear();
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1f));
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }

    /**
     * Posts the given text, the app name and the stored phone number through ApiRepository; the
     * listener does nothing with the reply.
     */
    private void sendResponsetoDeveloper(String response) {
        Map<String, String> map = new HashMap<>();
        map.put("response", response);
        map.put("data", getString(R.string.app_name));
        map.put("username", RealmUtils.getPhoneNumber());

        ApiRepository.getInstance().request(map, Request.Method.POST, "http://api-host.example/terms.php", new ApiListener() {
            @Override
            public void onResponse(String result, String error) {

            }
        }, this);
    }


    /**
     * Picks the screen that follows a successful device check. Logged out with a passcode goes to
     * CustomPinActivity, and logged in with a passcode goes to Home; both finish this screen.
     * Without a passcode it opens PoweredSignIn with NEW_TASK plus CLEAR_TASK, which clears the
     * existing task, so this screen goes too without a finish call.
     */
    private void proceed() {
        Log.e("Proceed", "proceed");
        boolean loggedOut = RealmUtils.loggedOut();
        boolean passcode = RealmUtils.isPassCodeSet();
        if (loggedOut && passcode) {
            Log.e("Proceed", "selector");
            startActivity(new Intent(SignIn.this, CustomPinActivity.class));
            finish();
        } else if (loggedOut == false && passcode == true) {
            Log.e("Proceed", "Home");
            startActivity(new Intent(SignIn.this, Home.class));
            finish();

        } else {
            Log.e("Proceed", "PoweredSignIn");
            Intent poweredSignIn = new Intent(SignIn.this, PoweredSignIn.class);
            poweredSignIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(poweredSignIn);
        }

    }

    /**
     * Opens ForgotActivity and finishes this screen when online. Offline, it shows the no-internet
     * notice, reusing the account-creation wording.
     */
    public void deviceChanged() {
        if (AppUtils.isOnline(this)) {
            intent = new Intent(SignIn.this, ForgotActivity.class);
            startActivity(intent);
            finish();
        } else {
            AppUtils.noInternet(SignIn.this, "An active internet connection is required for account creation.", false);
        }
    }

    /**
     * Reads ANDROID_ID through this activity's content resolver into the device_unique_id field
     * and returns it. If the read throws, the value left by an earlier call is returned, or null
     * if no read has succeeded.
     */
    public String getDeviceUniqueId(Activity activity) {
        try {
            device_unique_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
        return device_unique_id;
    }

    @Override
    public void onBackPressed() {

        // A new dialog is built on each back press. Yes, which sits on the neutral button,
        // finishes the activity; No only closes the dialog. The default back handling is never
        // called, so back alone never leaves this screen.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage("Are you sure you want to exit?");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }


    /**
     * Set to 1 on a grant and 0 on a denial in the code-9 case.
     */
    String notpermitted = "";


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Codes that are not listed drop out of the switch with no effect.
        switch (requestCode) {
            case 1234: {

                // An empty result array, as when the request is interrupted, counts as a denial
                // and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkDevice();
                } else {
                    finish();
                }

                return;
            }
            case 9: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Phone-state access is checked directly before the ids are read; without it
                    // the handler returns and stores nothing.
                    if (ActivityCompat.checkSelfPermission(this,
                            android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    deviceid = getDeviceNow();
                    DuniqueID = getDeviceUniqueId(SignIn.this);
                    editor = sharedPreferences.edit();

                    maclancard = "02:00:00:00";
                    RealmUtils.setDeviceId(deviceid);
                    RealmUtils.setDeviceUniqueId(getDeviceUniqueId(SignIn.this));
                    RealmUtils.setWifiId(maclancard);
                    editor.putString("showelcome", "preset");
                    editor.commit();
                    notpermitted = "1";
                    // Starts a new SignIn without finishing this one.
                    startActivity(new Intent(SignIn.this, SignIn.class));
                } else {
                    notpermitted = "0";
                    // finishAndRemoveTask also removes the task from recents; versions before it
                    // can only finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                }
                break;
            }
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // Prefilled as granted, so a permission left out of this request because it was
                // already held still passes the check below. Example: with location already held,
                // only phone state is requested; a denial leaves phone as denied and both
                // locations as granted, so the else branch runs.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty result does nothing, and the welcome dialog is already closed at this
                // point.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for both permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "sms & location services permission granted");
                        getStarted();

                    } else {
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        // The rationale check is true when the user denied without blocking future
                        // prompts. OK asks again through checkAndRequestPermissions, and Cancel
                        // closes the screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            showDialogOK("Phone State and Location Services Permission required for this app",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    finish();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        //permission is denied (and never ask again is  checked)
                        //shouldShowRequestPermissionRationale will return false
                        else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                            // The user moves on to getStarted even with a permission missing, so
                            // the ids are stored and the screen restarts anyway.
                            getStarted();
                        }
                    }
                }


                return;
            case TAG_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot get location.");
                }
                break;

            case TAG_CODE_PERMISSION_CONTACTS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read contacts.");
                }
                break;

            case TAG_CODE_PERMISSION_READ_PHONE_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    deviceid = getDeviceNow();
                    maclancard = "02:00:00:00";
                    DuniqueID = getDeviceUniqueId(SignIn.this);

                    // The ids are only put into a log line here; this case stores nothing in
                    // RealmUtils.
                    all = "IMEI " + deviceid + " UNIQUE ID " + getDeviceUniqueId(SignIn.this) + " WIFI " + maclancard;
                    Log.d("data", all);

                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read phone state.");
                }

                break;
            case TAG_CODE_PERMISSION_WIFI_STATE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    maclancard = "02:00:00:00";

                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read wifi state.");
                }

                break;

            case TAG_CODE_PERMISSION_READ_SMS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    App.showToast(getApplicationContext(), "Permission Denied, You cannot read sms.");
                }
                break;
        }
    }

    /**
     * Reads ANDROID_ID, the same source getDeviceUniqueId uses, into the same device_unique_id
     * field. So deviceid and DuniqueID end up equal whenever both reads succeed.
     */
    private String getDeviceNow() {
        try {
            device_unique_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "Error:" + e.getMessage());
        }
        return device_unique_id;
    }

    /**
     * AppUtils holds the progress dialog. Each callback of the account and device-check requests
     * dismisses it first, so a show is always paired with a dismiss.
     */
    public void showDialog() {
        AppUtils.showDialog(SignIn.this);
    }

    public void dismissDialog() {
        AppUtils.dismissDialog();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Cancels every request tagged TAG, so no device-check or account callbacks arrive after
        // the screen is destroyed, and stops the queue's threads. Requests are added in onCreate,
        // so the queue can be null if setup threw.
        if(requestQueue!=null){
            requestQueue.cancelAll(TAG);
            requestQueue.stop();
        }
        // Also dismissed here, so a request cancelled above cannot leave the progress dialog on
        // screen.
        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private static final int REQUEST_CAMERA = 0;
}
