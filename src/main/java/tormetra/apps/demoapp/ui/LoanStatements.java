/*
 * Fetches the loan statement through AppUtils.postForUser and renders the returned HTML in a
 * WebView. postForUser shows the progress dialog and adds the stored phone number. onCreate builds
 * the toolbar and view before the request starts, because the reply callback writes into the
 * webView field.
 */
package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.utility.AppUtils;

/**
 * The user's loan statement, which the server sends as an HTML page.
 */
public class LoanStatements extends AppCompatActivity {
    private static final String TAG = "LoanStatements";

    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_loan_statements);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_loan_statement_title));

            webView = (WebView) findViewById(R.id.webView);

            // Called last so that webView is already bound when the reply arrives. A failure in
            // the setup above skips the request and is only logged.
            loadStatement();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and shows the returned HTML.
     */
    private void loadStatement() {
        AppUtils.postForUser(this, EndPoints.LOAN_STATEMENT_URL, new HashMap<String, String>(), new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                // postForUser calls this only for a non-null reply that lacks the server's
                // exception marker. With a null base URL the page's base is about:blank.
                webView.loadDataWithBaseURL(null, response, "text/html", "UTF-8", null);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
