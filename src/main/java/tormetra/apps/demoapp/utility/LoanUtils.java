/*
 * Drives the loan request flow for a host Activity. A two-option picker sends the user either down
 * an existing-loan check chain or to a shopping-offer lookup. Each step is a Volley POST that
 * carries the phone number and device id from RealmUtils. Each success handler either ends with a
 * toast or dialog or fires the next request, so the chain runs checkLoans, then CheckPreQualif,
 * then checkApproval, which may open BorrowLoan. One blocking progress dialog is shared across the
 * chain, and replies are also written into the "counterone" preferences.
 */
package tormetra.apps.demoapp.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tormetra.apps.demoapp.App;
import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.CustomGrid;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.ui.BorrowLoan;

public class LoanUtils {
   private static final String TAG = "LoanUtils";
   /**
    * Read from the "counterone" file in private mode. Responses write "offeramount" and
    * "emanation" here.
    */
   SharedPreferences sharedPreferences;
   /**
    * Created once per instance and made non-cancelable, so the user cannot dismiss it by back
    * press or outside touch while a request is pending; only dismissDialog removes it.
    */
   ProgressDialog pDialog;
   Activity activity;
   /**
    * Shared by getOfferAmount and checkApproval and overwritten by whichever reply was parsed
    * last; it only lives for the loop that reads it.
    */
   JSONArray loanEntries = null;

   /**
    * The activity is kept for the whole chain because every callback shows toasts, dialogs or
    * starts activities through it, so it must still be alive when replies arrive.
    */
   public LoanUtils(Activity act) {
      sharedPreferences = act.getSharedPreferences("counterone", Activity.MODE_PRIVATE);
      this.activity = act;
      pDialog = new ProgressDialog(act);
      pDialog.setMessage("Please Wait...");
      pDialog.setCancelable(false);
      pDialog.setCanceledOnTouchOutside(false);
   }

   /**
    * Builds a full-width dialog from loans_layout whose grid has two cells; the label and image
    * arrays pair by index, so position 0 is "INSTANT LOAN" with normalloan and position 1 is
    * "SHOPPING LOAN" with requestc.
    */
   public void showLoanDialog() {
      String[] gridViewString = {"Instant loan".toUpperCase(), "Shopping loan".toUpperCase()};
      final Dialog dialog = new Dialog(activity);
      LayoutInflater inflater = LayoutInflater.from(activity);
      View vi = inflater.inflate(R.layout.loans_layout, null, false);

      int[] gridViewImageId = {R.drawable.normalloan, R.drawable.requestc};

      CustomGrid adapterViewAndroid = new CustomGrid(activity, gridViewString, gridViewImageId);
      GridView gvLoans = (GridView) vi.findViewById(R.id.grid1);
      gvLoans.setAdapter(adapterViewAndroid);
      gvLoans.setHorizontalSpacing(App.space);
      gvLoans.setVerticalSpacing(App.space);
      gvLoans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The picker is closed before the next step so the progress dialog shown by checkLoans
            // or getOfferAmount is not stacked under it.
            dialog.dismiss();
            // Position 0 starts the existing-loan chain with "normal"; any other position, here
            // only position 1, goes to the shopping offer lookup.
            if (i == 0) {
               checkLoans("normal");
            } else {
               getOfferAmount();
            }
         }
      });
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setTitle("Loan");
      dialog.setContentView(vi);
      dialog.setCancelable(true);
      dialog.setCanceledOnTouchOutside(true);
      // The width is set on the window attributes after setContentView so the dialog stretches to
      // the screen width instead of wrapping the grid.
      dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
      dialog.show();
   }


   /**
    * Looks up the user's shopping loan offer. Entries with amount 0 are skipped; it stops at the
    * first entry that is already disbursed or still awaiting approval. Any other success value
    * offers to request a loan instead.
    */
   public void getOfferAmount() {
      // Shown before the request is queued; every branch of both listeners ends in dismissDialog,
      // so the spinner cannot outlive the request.
      showDialog();
      StringRequest strRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_AMOUNT_URL, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               Log.d("Response is ->", response);

               JSONObject jObj = new JSONObject(response);
               int success = jObj.getInt("success");
               if (success == 1) {
                  loanEntries = jObj.getJSONArray("shoppingoffer");
                  for (int i = 0; i < loanEntries.length(); i++) {
                     JSONObject c = loanEntries.getJSONObject(i);
                     String amount = c.getString("amount");
                     String loandisbursed = c.getString("loandisbursed");
                     String loanapproved = c.getString("loanapproved");
                     // Written before the amount test, so the preference ends with the amount of
                     // the last entry examined. For example, entries "0" then "2000" with
                     // loandisbursed "1" store "0", then "2000", and return at the toast.
                     sharedPreferences.edit().putString("offeramount", amount).apply();
                     // An amount of "0" means that entry holds no offer, so the entry is skipped
                     // and the loop moves on.
                     if (amount != null && !amount.equalsIgnoreCase("0")) {
                        Log.d("Disbursed", loandisbursed);
                        if (loandisbursed.equalsIgnoreCase("1")) {
                           dismissDialog();
                           App.showToast(activity, "You Already have an existing and unpaid shopping loan.Kindly repay that loan first.");
                           return;
                        } else if (loandisbursed.equalsIgnoreCase("0") && loanapproved.equalsIgnoreCase("0")) {
                           dismissDialog();
                           App.showToast(activity, "Your application has not been fully processed. You will be notified once the review process is completed.");
                           return;
                        } else if (loandisbursed.equalsIgnoreCase("0") && loanapproved.equalsIgnoreCase("1")) {
                           dismissDialog();
                        }
                     }
                  }
                  // Reached when the loop ends without a return, including an empty
                  // "shoppingoffer" array; dismissDialog tolerates an already closed spinner.
                  dismissDialog();
               } else {
                  AlertDialog alertDialog = new AlertDialog.Builder(activity)
                     .setPositiveButton("Request loan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           checkLoans("test");
                        }
                     }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                     }).setMessage("You haven't requested for a shopping loan.kindly do so to proceed.").setTitle("Request failed").setCancelable(false).create();
                  alertDialog.setCanceledOnTouchOutside(false);
                  dismissDialog();
                  alertDialog.show();
               }
            } catch (Exception e) {
               e.printStackTrace();
               dismissDialog();
               App.showToast(activity, "An error occurred, please try again later.");
               Log.e(TAG, "onResponse: json exception. error is " + e.getMessage());
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissDialog();
            // If the server sent a body with the error, its bytes, decoded with the platform
            // default charset, replace the error so the logged message shows the server text.
            VolleyError err = error;
            if (err.networkResponse != null && err.networkResponse.data != null) {
               err = new VolleyError(new String(err.networkResponse.data));
            }
            App.failed(activity, false);
            VolleyLog.d("Erroros are ", "Error: " + err.getMessage());
         }
      }) {
         //adding parameters to the request
         @Override
         protected Map<String, String> getParams() {
            // Both values are read at send time, not when the request object is built, because
            // Volley calls getParams when it encodes the POST body.
            Map<String, String> params = new HashMap<>();
            params.put("phone", RealmUtils.getPhoneNumber());
            params.put("uniqid", RealmUtils.getDeviceUniqueId());
            return params;
         }
      };

      // A new queue is made on each call; clearing its cache and disabling caching makes every
      // call reach the server instead of reusing an old reply.
      RequestQueue queue = Volley.newRequestQueue(activity);
      queue.getCache().clear();
      strRequest.setShouldCache(false);
      // Each attempt waits 50000 ms and Volley retries once; with multiplier 1.0 the retry timeout
      // grows by 50000 × 1.0, to 100000 ms.
      strRequest.setRetryPolicy(new DefaultRetryPolicy(
         50000, 1, 1.0f));
      queue.add(strRequest);
   }


   /**
    * The reply is plain text, not JSON: only "success", in any letter case, moves on, and any
    * other text is shown to the user verbatim as the reason.
    */
   public void checkLoans(final String loanType) {
      showDialog();
      StringRequest strRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_EXISTING_LOANS_URL, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            Log.d("Response is ->", response);
            if (!response.equalsIgnoreCase("success")) {
               dismissDialog();
               App.showToast(activity, response);

            } else {
               // commit writes synchronously, so "emanation" is stored before the
               // pre-qualification request starts.
               sharedPreferences.edit().putString("emanation", "LoanTypes").commit();
               // The spinner is left showing on purpose, because CheckPreQualif and checkApproval
               // do not show it again and rely on it staying up until a final branch closes it.
               CheckPreQualif();
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissDialog();
            VolleyError err = error;
            if (err.networkResponse != null && err.networkResponse.data != null) {
               err = new VolleyError(new String(err.networkResponse.data));
            }
            App.error(err, activity);
            VolleyLog.d("Errors are ", "Error: " + err.getMessage());
         }
      }) {
         //adding parameters to the request
         @Override
         protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // This endpoint takes the phone number under the key "username", while the other three
            // requests send it as "phone".
            params.put("username", RealmUtils.getPhoneNumber());
            params.put("uniqid", RealmUtils.getDeviceUniqueId());
            return params;
         }
      };

      RequestQueue queue = Volley.newRequestQueue(activity);
      queue.getCache().clear();
      strRequest.setShouldCache(false);
      strRequest.setRetryPolicy(new DefaultRetryPolicy(
         50000, 1, 1.0f));
      queue.add(strRequest);
   }

   /**
    * Only runs after checkLoans succeeds, with the spinner still showing. Only the exact text "no
    * record exists", in any letter case, stops the chain; any other reply continues to
    * checkApproval.
    */
   private void CheckPreQualif() {
      StringRequest strRequest = new StringRequest(Request.Method.POST, EndPoints.CHECK_PREQUALIF_URL, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            if (response.equalsIgnoreCase("no record exists")) {
               App.showToast(activity, "You currently do not qualify for a loan.");
               dismissDialog();
            } else {
               checkApproval();
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            // Unlike the other error listeners, this one passes the raw VolleyError on without
            // swapping in the response body.
            dismissDialog();
            App.error(error, activity);
         }
      }) {
         //adding parameters to the request
         @Override
         protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("phone", RealmUtils.getPhoneNumber());
            params.put("uniqid", RealmUtils.getDeviceUniqueId());
            return params;
         }
      };

      RequestQueue queue = Volley.newRequestQueue(activity);
      queue.getCache().clear();
      strRequest.setShouldCache(false);
      strRequest.setRetryPolicy(new DefaultRetryPolicy(
         50000, 1, 1.0f));
      queue.add(strRequest);
   }

   /**
    * Posts to the same endpoint as getOfferAmount but reads the "approvalstatus" array, so the
    * reply must carry both "approvalstatus" and "success" or parsing jumps to the catch block.
    */
   private void checkApproval() {
      StringRequest strReq = new StringRequest(Request.Method.POST, EndPoints.CHECK_AMOUNT_URL, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               Log.d("Response isXXX ->", response);

               JSONObject jObj = new JSONObject(response);
               // The array is read before success is checked, so a reply missing "approvalstatus"
               // fails even when success is not 1.
               loanEntries = jObj.getJSONArray("approvalstatus");
               int success = jObj.getInt("success");
               if (success == 1) {
                  for (int i = 0; i < loanEntries.length(); i++) {
                     JSONObject c = loanEntries.getJSONObject(i);
                     String amount = c.getString("amount");
                     String loandisbursed = c.getString("loandisbursed");
                     String loantype = c.getString("loantype");
                     sharedPreferences.edit().putString("offeramount", amount).apply();

                     // A nonzero amount produces a toast that names the loan type and amount; an
                     // entry with amount "0" opens BorrowLoan. The loop does not stop, so each
                     // entry is handled in turn.
                     if (amount != null && !amount.equalsIgnoreCase("0")) {
                        Log.d("Disbursed", loandisbursed);
                        dismissDialog();
                        if (loandisbursed.equalsIgnoreCase("1")) {
                           App.showToast(activity, "You already have an existing and unpaid " + loantype + " of " + amount + " .Kindly repay that loan first.");
                        } else if (loandisbursed.equalsIgnoreCase("0")) {
                           App.showToast(activity, "Your requested " + loantype + " of " + amount + " has not been fully processed. You will be notified once the review process is completed.");

                        }

                     } else {
                        Intent intent = new Intent(activity, BorrowLoan.class);
                        activity.startActivity(intent);
                        dismissDialog();
                     }
                  }
                  dismissDialog();
               } else {
                  Intent i = new Intent(activity, BorrowLoan.class);
                  activity.startActivity(i);
                  dismissDialog();
               }
            } catch (Exception e) {
               e.printStackTrace();
               dismissDialog();
               App.postError(e);
               App.failed(activity, false);
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissDialog();
            VolleyError err = error;
            if (err.networkResponse != null && err.networkResponse.data != null) {
               err = new VolleyError(new String(err.networkResponse.data));
            }
            App.error(err, activity);

         }
      }) {
         @Override
         protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("phone", RealmUtils.getPhoneNumber());
            params.put("uniqid", RealmUtils.getDeviceUniqueId());
            return params;
         }
      };
      RequestQueue queue = Volley.newRequestQueue(activity);
      queue.getCache().clear();
      strReq.setShouldCache(false);
      strReq.setRetryPolicy(new DefaultRetryPolicy(
         50000, 1, 1.0f));
      queue.add(strReq);
   }

   private void showDialog() {
      pDialog.show();
   }

   /**
    * The isShowing check lets branches call this more than once, as getOfferAmount does inside and
    * after its loop, without acting on an already closed dialog.
    */
   private void dismissDialog() {
      if (pDialog.isShowing()) {
         pDialog.dismiss();
      }
   }

}
