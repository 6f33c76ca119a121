package unnamed;

/**
 * A short news of a category list: its title and its date.
 */
public final class NewsItem {
    public final String id;
    public final String title;
    public final String date;

    /**
     * The date comes before the title here, unlike the field order.
     */
    public NewsItem(String groupId, String id, String date, String title, String icon) {
        this.id = id;
        this.title = title;
        this.date = date;
    }
}
