package unnamed;

import java.util.Vector;

/**
 * A subscription to one or more papers, registered (paid) or not.
 */
public final class Subscription {
    public final String id;
    public final String price;
    public final boolean registered;
    public final String unsubscribeId;
    public final Vector papers;

    /**
     * papers holds MenuItem objects; matches() casts each one.
     */
    public Subscription(String id, String price, boolean registered, String unsubscribeId, Vector papers) {
        this.id = id;
        this.price = price;
        this.registered = registered;
        this.unsubscribeId = unsubscribeId;
        this.papers = papers;
    }

    /** The more papers, the higher: the one with most papers is "all papers". */
    public final int getPriority() {
        // papers must not be null.
        return papers.size();
    }

    public final boolean matches(String paperId) {
        for (int i = 0; i < papers.size(); i++) {
            // A null paperId never matches.
            if (((MenuItem) papers.elementAt(i)).id.equals(paperId)) {
                return true;
            }
        }
        return false;
    }
}
