/*
 * Keeps one lazily created instance that holds one lazily built Volley queue. Both public methods
 * hand their arguments to send(), which wraps them in a StringRequest. A reply body becomes
 * onResponse(body, null), a failure becomes onResponse(null, message), and params become the form
 * body for methods that carry one.
 */
package tormetra.apps.demoapp.repository;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import tormetra.apps.demoapp.listeners.ApiListener;
import tormetra.apps.demoapp.utility.RealmUtils;

/**
 * Sends form requests through one Volley queue. request() adds the stored access token as a Bearer
 * header; requestToken() sends none, for calls made before a token exists.
 */
public class ApiRepository {

    private static ApiRepository instance;
    private RequestQueue requestQueue;

    public static ApiRepository getInstance() {
        if (instance == null) instance = new ApiRepository();
        return instance;
    }

    public void request(Map<String, String> params, int method, String url, ApiListener listener, Context context) {
        send(params, method, url, listener, context, true);
    }

    public void requestToken(Map<String, String> params, int method, String url, ApiListener listener, Context context) {
        send(params, method, url, listener, context, false);
    }

    private void send(final Map<String, String> params, int method, String url, final ApiListener listener,
                      Context context, final boolean withToken) {
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null", so error is never null
                // on this path; a failure whose message is null arrives as "null".
                listener.onResponse(null, String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // getHeaders runs when Volley sends the request, so the token read is the one
                // stored at that moment, not when request() was called.
                if (withToken) headers.put("Authorization", "Bearer " + RealmUtils.getAccessToken());
                return headers;
            }
        };
        // The queue lives as long as the process, so it is built on the application context.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        stringRequest.setShouldCache(false);
        // Timeout 50000 ms, one retry, backoff 1.0: the retry waits 50000 + 50000 × 1.0 = 100000
        // ms, so a call can take about 150 s before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
