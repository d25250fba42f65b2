/*
 * Lists bills with a live search. onCreate builds the toolbar, an empty AllBillsAdapter and a text
 * watcher, then loadBills() requests the list through AppUtils.postForUser. The reply replaces the
 * adapter and the current search text is filtered again. Typing before or after the reply
 * therefore ends with the same filtered list.
 */
package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.AllBillsAdapter;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.model.Bills;
import tormetra.apps.demoapp.utility.AppUtils;

/**
 * Every bill the user can pay, with a search field that filters the list by name or description.
 * Tapping a bill answers as Home's bill grid does.
 */
public class BillsActivity extends AppCompatActivity implements AllBillsAdapter.ContactsAdapterListener {
    private static final String TAG = "BillsActivity";

    Toolbar toolbar;
    EditText searchEditText;
    RecyclerView recyclerView;
    private AllBillsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged, so a failure leaves a partly built screen
        // open instead of crashing it.
        try {
            setContentView(R.layout.activity_bills);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_bills_title));

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Starts empty, so the search field works before the bills arrive.
            adapter = new AllBillsAdapter(this, new ArrayList<Bills>(), this);
            recyclerView.setAdapter(adapter);

            searchEditText = (EditText) findViewById(R.id.search);
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The adapter field is read on each edit, so once loadBills swaps in a new
                    // adapter, typing filters that one.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            loadBills();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and replaces the adapter with the returned bills, filtered by
     * whatever is already typed in the search field.
     */
    private void loadBills() {
        AppUtils.postForUser(this, EndPoints.BILLS_IMAGES_URL, new HashMap<String, String>(), new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                // Only the response body is used. Gson maps each array element's Name, Description
                // and Photo keys onto Bills by exact field name.
                Type listType = new TypeToken<List<Bills>>() {
                }.getType();
                List<Bills> bills = new Gson().fromJson(response, listType);
                adapter = new AllBillsAdapter(BillsActivity.this, bills, BillsActivity.this);
                recyclerView.setAdapter(adapter);
                // The new adapter starts unfiltered, so the typed text must be applied again: if
                // "wat" was typed before the reply, only matching bills remain.
                adapter.getFilter().filter(searchEditText.getText().toString());
            }
        });
    }

    @Override
    public void onContactSelected(Bills contact) {
        // Every selection gives the same toast; the chosen bill is not read.
        Toast.makeText(this, "Coming soon", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like Back; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }
}
