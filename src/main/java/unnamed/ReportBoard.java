package unnamed;

/**
 * A message on a screen of its own, dismissed with BUTTON_OK.
 */
public final class ReportBoard extends BaseScreen {
    public static final Command BUTTON_OK = new Command("OK", Command.OK, 1);
    /**
     * One shared text item, refilled by setText.
     */
    private final StringChoice message = new StringChoice(null, "");
    /** How long the board stays; Alert.FOREVER until dismissed. */
    private int timeout;

    public ReportBoard(String title, Style style) {
        super(title, style);
        addItem(message);
        addCommand(BUTTON_OK);
    }

    public void setText(String text) {
        // Changes the text shown on the existing item.
        message.setText(text);
    }

    public void setTimeout(int timeout) {
        // Only stored here; no other code in this class reads it.
        this.timeout = timeout;
    }
}
