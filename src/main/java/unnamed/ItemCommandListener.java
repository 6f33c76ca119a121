package unnamed;

/**
 * Receives the commands of an item.
 */
public interface ItemCommandListener {
    void commandAction(Command c, Item item);
}
