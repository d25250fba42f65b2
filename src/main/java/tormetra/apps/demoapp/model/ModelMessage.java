package tormetra.apps.demoapp.model;

/**
 * A message the user sent with its time, and the reply with its time (null while unanswered).
 */
public class ModelMessage {
    private String enquirytime;
    private String mymessage;
    private String responsetime;
    private String responsemessage;

    public String getEnquirytime() {
        return enquirytime;
    }

    public String getMymessage() {
        return mymessage;
    }

    public String getResponsetime() {
        return responsetime;
    }

    public String getResponsemessage() {
        return responsemessage;
    }
}
