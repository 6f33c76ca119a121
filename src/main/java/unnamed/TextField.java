/*
 * Holds a text value that is drawn in a box and edited in the phone's own text box. FIRE opens
 * that box with the current text, size limit and constraints. OK copies the typed text back, while
 * BACK keeps the old text, and either way the field's screen is shown again.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text field: FIRE opens the phone's text box, whose OK takes its text.
 */
public final class TextField extends Item implements ActionHandler {
    /**
     * All fields share these two commands, so handleAction tells them apart by identity.
     */
    static final AppCommand OK = new AppCommand("OK", javax.microedition.lcdui.Command.OK, 1);
    static final AppCommand BACK = new AppCommand("Quay lại", javax.microedition.lcdui.Command.BACK, 2);
    private String text;
    private final int maxSize;
    private final int constraints;

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label, 2, null);
        this.text = text;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public String getString() {
        return text;
    }

    boolean handleKey(int gameAction) {
        if (gameAction != Canvas.FIRE) {
            return false;
        }
        CommandTextBox box = new CommandTextBox(label, text, maxSize, constraints);
        box.addMenuCommand(OK);
        box.addMenuCommand(BACK);
        box.setActionListener(this);
        DisplayManager.showSystem(box);
        return true;
    }

    public void handleAction(AppCommand command, CommandTextBox box) {
        if (command == OK) {
            text = box.getString();
        }
        show(DisplayManager.instance);
    }

    int paint(Graphics g, int x, int y, int width, boolean focused) {
        // The height is the larger of drawText's result and one font line, plus 6 for the margins.
        // For example, a drawText result of 0 with a 14-pixel font gives 20.
        int h = Math.max(drawText(g, text, font(), x + 6, y + 3, width - 12), font().getHeight()) + 6;
        if (g != null) {
            g.drawRect(x + 2, y + 1, width - 5, h - 3);
        }
        return h;
    }
}
