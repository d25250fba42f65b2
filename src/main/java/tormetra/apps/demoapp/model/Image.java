package tormetra.apps.demoapp.model;

/**
 * A slider picture from the server's images list.
 */
public class Image {
    public String imageurl;
}
