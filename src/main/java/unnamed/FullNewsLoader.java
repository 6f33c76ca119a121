package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import com.mp.mnews.MnewsMidlet;

/**
 * Keeps the articles read on a page, so that going back to one shows it again.
 */
public final class FullNewsLoader {
    public boolean cancelled;
    private final Hashtable cache;

    /** @param news and midlet not used: the articles come from the midlet's answers. */
    public FullNewsLoader(Vector news, Hashtable cache, MnewsMidlet midlet) {
        this.cache = cache;
    }

    /** Puts the article into the cache under its id, unless cancelled. */
    public void load(String baseUrl, FullNews fullNews) {
        if (!cancelled) {
            cache.put(fullNews.id, fullNews);
        }
    }
}
