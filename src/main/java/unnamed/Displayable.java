package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the toolkit, shown on DisplayManager's canvas with its commands.
 */
public abstract class Displayable implements Resizable {
    String title;
    Style style;
    final Vector commands = new Vector();
    CommandListener listener;

    protected Displayable(String title, Style style) {
        this.title = title;
        this.style = style;
    }

    public void addCommand(Command c) {
        if (!commands.contains(c)) {
            commands.addElement(c);
            DisplayManager.commandsChanged(this);
        }
    }

    public void removeCommand(Command c) {
        commands.removeElement(c);
        DisplayManager.commandsChanged(this);
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void sizeChanged(int w, int h) {
        DisplayManager.repaint();
    }

    /** @return the item that takes FIRE and the item commands, or null. */
    abstract Item focusedItem();

    public abstract void paint(Graphics g, int width, int height);

    /** @return true if the key is handled. */
    public abstract boolean handleKey(int keyCode, int gameAction);
}
