package tormetra.apps.demoapp.model;

/**
 * One intro page: a title, a description and a drawable id.
 */
public class ScreenItem {
    private String title;
    private String description;
    private int screenImg;

    public ScreenItem(String title, String description, int screenImg) {
        this.title = title;
        this.description = description;
        this.screenImg = screenImg;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getScreenImg() {
        return screenImg;
    }
}
