package unnamed;

/**
 * A category of a paper: id is the paper, key the category, count its number of news.
 */
public final class Category {
    public String id;
    public String key;
    public String title;
    public int count;

    public Category() {
    }

    public Category(String id, String key, String title, int count) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.count = count;
    }
}
