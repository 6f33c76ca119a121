/*
 * Keeps a list of choice texts, a parallel array of selection flags, and a cursor on the
 * highlighted row. `append` grows the flags array by one each time, and `clear` empties both under
 * `DisplayManager.LOCK`. FIRE in `handleKey` goes through `setSelectedIndex`, which clears all
 * other flags for types other than MULTIPLE. `paint` draws each row with a square or round marker
 * and returns the total height; with a null `Graphics` it only measures.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of choices: Choice.EXCLUSIVE, MULTIPLE or POPUP. UP/DOWN move
 * over the choices, FIRE selects or toggles.
 */
public final class IndexGroup extends Item {
    private final int type;
    private final java.util.Vector strings = new java.util.Vector();
    /**
     * Holds one entry per string in `strings`, at the same index.
     */
    private boolean[] flags = new boolean[0];
    private int cursor;

    public IndexGroup(String label, int type) {
        this(label, type, null);
    }

    public IndexGroup(String label, int type, Style style) {
        super(label, 0, style);
        this.type = type;
    }

    /** @param image not shown. @return the index of the choice. */
    public int append(String text, Image image, Style style) {
        synchronized (DisplayManager.LOCK) {
            strings.addElement(text);
            boolean[] grown = new boolean[strings.size()];
            System.arraycopy(flags, 0, grown, 0, flags.length);
            // Example: the first append on EXCLUSIVE gives flags {true}, the second {true, false}.
            // MULTIPLE starts every choice unselected.
            grown[flags.length] = type != Choice.MULTIPLE && flags.length == 0;
            flags = grown;
            return flags.length - 1;
        }
    }

    public void clear() {
        synchronized (DisplayManager.LOCK) {
            strings.removeAllElements();
            flags = new boolean[0];
            cursor = 0;
        }
    }

    public int size() {
        return strings.size();
    }

    public String getString(int i) {
        return (String) strings.elementAt(i);
    }

    /** @return the first selected choice, or -1. */
    public int getSelectedIndex() {
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedIndex(int i, boolean selected) {
        if (type != Choice.MULTIPLE && selected) {
            // A fresh array clears every flag, so non-MULTIPLE types keep at most one choice
            // selected; the cursor moves to it.
            flags = new boolean[flags.length];
            cursor = i;
        }
        flags[i] = selected;
    }

    /** @return the number of selected choices. */
    public int getSelectedFlags(boolean[] result) {
        int count = 0;
        for (int i = 0; i < flags.length && i < result.length; i++) {
            result[i] = flags[i];
            count += flags[i] ? 1 : 0;
        }
        return count;
    }

    public void setSelectedFlags(boolean[] selected) {
        for (int i = 0; i < flags.length && i < selected.length; i++) {
            flags[i] = selected[i];
        }
    }

    boolean isFocusable() {
        return size() > 0;
    }

    boolean handleKey(int gameAction) {
        if (gameAction == Canvas.FIRE) {
            // MULTIPLE toggles the row under the cursor; other types always select it.
            setSelectedIndex(cursor, type != Choice.MULTIPLE || !flags[cursor]);
            return true;
        }
        // Any other action adds `size()`, which always lands out of range, so the key is reported
        // as unhandled. Example: cursor 1, size 3 gives 4, and 4 >= 3 returns false.
        int to = cursor + ((gameAction == Canvas.DOWN) ? 1 : (gameAction == Canvas.UP) ? -1 : size());
        // At the ends the key is not taken, e.g. UP on row 0 gives -1. This leaves the key free
        // for the screen to use.
        if (to < 0 || to >= size()) {
            return false;
        }
        cursor = to;
        return true;
    }

    int paint(Graphics g, int x, int y, int width, boolean focused) {
        int h = 0;
        for (int i = 0; i < size(); i++) {
            // Text starts 20 px in to leave room for the marker; each row's height is the wrapped
            // text height plus 4.
            int row = drawText(g, getString(i), font(), x + 20, y + h + 2, width - 24) + 4;
            if (g != null) {
                if (focused && i == cursor) {
                    g.drawRect(x + 1, y + h, width - 3, row - 1);
                }
                if (type == Choice.MULTIPLE) {
                    g.drawRect(x + 5, y + h + 4, 9, 9);
                } else {
                    g.drawArc(x + 5, y + h + 4, 9, 9, 0, 360);
                }
                if (flags[i]) {
                    g.fillRect(x + 8, y + h + 7, 4, 4);
                }
            }
            h += row;
        }
        return h;
    }
}
