package tormetra.apps.demoapp.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;

import java.util.Map;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.repository.ApiRepository;
import tormetra.apps.demoapp.ui.Home;

/**
 * Small UI helpers shared by the screens: connectivity, the shared progress dialog, permission requests
 * and the common dialogs.
 */
public class AppUtils {

    /**
     * One progress dialog for the whole app; showing a new one replaces the previous.
     */
    private static ProgressDialog progressDialog;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the user that the action needs a connection. OK closes the calling screen only when close is
     * true.
     */
    public static void noInternet(final Activity activity, String message, final boolean close) {
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (close) activity.finish();
                    }
                })
                .show();
    }

    public static void requestPermission(String permission, Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void showDialog(Activity activity) {
        dismissDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The screen that showed it is already gone.
            }
        }
        progressDialog = null;
    }

    /**
     * Posts the params with the stored phone number to url behind the progress dialog. A failed request or a
     * reply holding the server's exception marker shows the oops toast; any other reply goes to the listener,
     * and a reply it cannot read shows the same toast.
     */
    public static void postForUser(final Activity activity, String url, Map<String, String> params,
                                   final ApiListener listener) {
        showDialog(activity);
        params.put("phone", RealmUtils.getPhoneNumber());
        ApiRepository.getInstance().request(params, Request.Method.POST, url, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                dismissDialog();
                try {
                    if (error != null || response == null
                            || response.contains(activity.getString(R.string.pdoexception))) {
                        App.showToast(activity, activity.getString(R.string.oops));
                    } else {
                        listener.onResponse(response, null);
                    }
                } catch (RuntimeException ex) {
                    App.postError(ex);
                    App.showToast(activity, activity.getString(R.string.oops));
                }
            }
        }, activity);
    }

    /**
     * Shows how to repay a loan. OK closes the calling screen only when close is true.
     */
    public static void paymentGuide(final Activity activity, final boolean close) {
        new AlertDialog.Builder(activity)
                .setTitle("Payment guide")
                .setMessage("To repay your loan:\n"
                        + "1. Open your mobile money menu.\n"
                        + "2. Select Pay Bill.\n"
                        + "3. Enter the business number shown on your loan statement.\n"
                        + "4. Enter your phone number as the account number.\n"
                        + "5. Enter the amount and confirm with your mobile money PIN.\n"
                        + "Your loan balance is updated once the payment is received.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (close) activity.finish();
                    }
                })
                .show();
    }

    /**
     * Returns to Home as a fresh task and closes the calling screen.
     */
    public static void goHome(Activity activity) {
        Intent intent = new Intent(activity, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
