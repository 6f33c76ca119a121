package unnamed;

/**
 * An advertisement sent with the categories; kept, not shown.
 */
public final class Advertisement {
    public final String icon;
    public final String target;
    public final String isSms;
    public final String text;

    public Advertisement(String icon, String target, String isSms, String text) {
        this.icon = icon;
        this.target = target;
        this.isSms = isSms;
        this.text = text;
    }
}
