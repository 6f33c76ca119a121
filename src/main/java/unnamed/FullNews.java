package unnamed;

import java.util.Vector;

/**
 * An article: its cells ("p", text) or ("img", caption, thumbnail, full image)
 * and the base URL of its thumbnails.
 */
public final class FullNews {
    public final String id;
    private final Vector content;
    private final String baseUrl;

    public FullNews(String id, Vector content, String baseUrl) {
        this.id = id;
        this.content = content;
        this.baseUrl = baseUrl;
    }

    public final Vector getContent() {
        return content;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }
}
