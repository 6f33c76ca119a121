package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Tabs, one under the other: UP/DOWN (and LEFT/RIGHT) choose one, FIRE sends
 * the default command to the screen's listener.
 */
public final class TabbedForm extends BaseScreen {
    private Command defaultCommand;

    /** @param type not used: the tabs always stand one under the other. */
    public TabbedForm(String title, int type, Style style) {
        super(title, style);
    }

    /** @param image not shown. */
    public void append(String text, Image image, Style style) {
        addItem(new StringChoice(null, text, 2), style);
    }

    public int getSelectedIndex() {
        return focus;
    }

    public void setDefaultCommand(Command c) {
        defaultCommand = c;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE && defaultCommand != null && listener != null) {
            listener.commandAction(defaultCommand, this);
            return true;
        }
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            gameAction = (gameAction == Canvas.LEFT) ? Canvas.UP : Canvas.DOWN;
        }
        return super.handleKey(keyCode, gameAction);
    }
}
