/*
 * Loads the user's share rows through AppUtils.postForUser and shows them in a RecyclerView via
 * StatementsAdapter. onCreate sets up the toolbar and list before the request, so the reply
 * callback finds recyclerView bound. The adapter is created only once a usable reply arrives.
 */
package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.StatementsAdapter;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.model.Share;
import tormetra.apps.demoapp.utility.AppUtils;

/**
 * The user's share statement: one row per month with the contribution and the running total of
 * shares.
 */
public class SavingsActivity extends AppCompatActivity {
    private static final String TAG = "SavingsActivity";

    Toolbar toolbar;
    RecyclerView recyclerView;
    private StatementsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_savings);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_savings_title));

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // The layout manager has to be set before an adapter is attached; without one,
            // RecyclerView lays out no rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            loadShares();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and lists the returned share rows.
     */
    private void loadShares() {
        // The empty HashMap must stay mutable because postForUser adds the phone number to it.
        AppUtils.postForUser(this, EndPoints.SHARES_URL, new HashMap<String, String>(), new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                Type listType = new TypeToken<List<Share>>() {
                }.getType();
                // Gson reads the body as a JSON array of Share objects. A body that fails to parse
                // throws here, and postForUser turns that into the oops toast. An empty array
                // gives an empty list with no placeholder text.
                List<Share> shares = new Gson().fromJson(response, listType);
                adapter = new StatementsAdapter(shares);
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
