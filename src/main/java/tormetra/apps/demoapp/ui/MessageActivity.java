/*
 * Loads the user's message thread and sends new messages, both through AppUtils.postForUser, which
 * shows the progress dialog, adds the stored phone number and passes on only usable replies.
 * onCreate binds the views and the click listener before the first load, so the callbacks can rely
 * on recyclerView and messageEditText. Each load replaces the adapter field with a fresh adapter
 * built from the full list, and a successful send triggers such a load.
 */
package tormetra.apps.demoapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tormetra.apps.demoapp.R;
import tormetra.apps.demoapp.adapter.AdapterMessage;
import tormetra.apps.demoapp.api.EndPoints;
import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.model.ModelMessage;
import tormetra.apps.demoapp.utility.AppUtils;

/**
 * "Talk to us": the user's messages with the replies, and a field to send a new one. After a
 * message is accepted the list is loaded again, so it shows.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MessageActivity";

    Toolbar toolbar;
    RecyclerView recyclerView;
    EditText messageEditText;
    ImageButton sendButton;
    private AdapterMessage adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_message);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.screens_talk_to_us));

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            messageEditText = (EditText) findViewById(R.id.edt_message);
            sendButton = (ImageButton) findViewById(R.id.btn_send);
            sendButton.setOnClickListener(this);

            loadMessages();
        } catch (Exception ex) {
            Log.e(TAG, "Error:" + ex.getMessage());
        }
    }

    /**
     * Posts the stored phone number and lists the returned messages, scrolled to the last one.
     */
    private void loadMessages() {
        // A new HashMap is passed because postForUser puts the phone number into it; an immutable
        // map would throw there.
        AppUtils.postForUser(this, EndPoints.MESSAGES_URL, new HashMap<String, String>(), new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                Type listType = new TypeToken<List<ModelMessage>>() {
                }.getType();
                // A reply that is not a JSON array of messages throws inside this callback;
                // postForUser catches the RuntimeException and shows the oops toast instead of a
                // list.
                List<ModelMessage> messages = new Gson().fromJson(response, listType);
                adapter = new AdapterMessage(MessageActivity.this, messages);
                recyclerView.setAdapter(adapter);
                // Scrolls to the newest entry: for example, 5 messages bring position 4 on screen.
                // The empty check avoids scrolling to -1.
                if (!messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
            }
        });
    }

    /**
     * Sends the typed message. "success" clears the field and reloads the list; any other reply is
     * shown as it is.
     */
    private void sendMessage(String message) {
        Map<String, String> params = new HashMap<>();
        // postForUser adds the phone number to this same map, so the request body carries both
        // message and phone.
        params.put("message", message);
        AppUtils.postForUser(this, EndPoints.SEND_MESSAGE_URL, params, new ApiListener() {
            @Override
            public void onResponse(String response, String error) {
                // The comparison ignores case, so "Success" or "SUCCESS" also clears the field and
                // reloads.
                if (response.equalsIgnoreCase("success")) {
                    messageEditText.setText("");
                    loadMessages();
                } else {
                    Toast.makeText(MessageActivity.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            // The text is trimmed, so a field holding only spaces counts as empty, and the trimmed
            // text is what gets sent.
            String message = messageEditText.getText().toString().trim();
            if (message.isEmpty()) {
                Toast.makeText(this, "Type your message", Toast.LENGTH_SHORT).show();
            } else {
                sendMessage(message);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
