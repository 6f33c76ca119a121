/*
 * Holds a paper's id and name with a subscribed flag that starts false; the icon argument is not
 * kept.
 */
package unnamed;

/**
 * A paper of a subscription.
 */
public final class MenuItem {
    public final String id;
    public final String name;
    public boolean subscribed;

    public MenuItem(String id, String name, String icon) {
        this.id = id;
        this.name = name;
    }
}
