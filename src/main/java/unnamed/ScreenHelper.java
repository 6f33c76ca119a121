package unnamed;

/**
 * Helps screens show more than their items.
 */
public final class ScreenHelper {

    /** Shows the group under the screen's header as its index: its label and selected choice. */
    public static void attachIndex(BaseScreen screen, IndexGroup group) {
        screen.index = group;
        DisplayManager.repaint();
    }
}
