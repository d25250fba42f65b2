package tormetra.apps.demoapp.listeners;

/**
 * Result of an ApiRepository request: the response body with a null error, or a null response with the
 * error's message.
 */
public interface ApiListener {
    void onResponse(String response, String error);
}
