package tormetra.apps.demoapp.model;

/**
 * One monthly share statement row. month starts with a yyyy-MM-dd date.
 */
public class Share {
    public String month;
    public String monthlycontribution;
    public String totalshares;
}
