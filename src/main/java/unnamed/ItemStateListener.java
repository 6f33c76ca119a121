package unnamed;

/**
 * Told when the state of an item changes.
 */
public interface ItemStateListener {
    void itemStateChanged(Item item);
}
