package tormetra.apps.demoapp.model;

/**
 * A bill entry from the server's bills list, shown with its name, description and photo URL.
 */
public class Bills {
    public String Name;
    public String Description;
    public String Photo;
}
