package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A part of a screen: a label above what the item itself paints.
 * Appearance 0 is plain, 1 a link, 2 a button.
 */
public abstract class Item {
    String label;
    Style style;
    Font font;
    final int appearance;
    Command defaultCommand;
    ItemCommandListener listener;
    BaseScreen owner;

    Item(String label, int appearance, Style style) {
        this.label = label;
        this.appearance = appearance;
        this.style = style;
    }

    public void setDefaultCommand(Command c) {
        defaultCommand = c;
    }

    public void setItemCommandListener(ItemCommandListener l) {
        listener = l;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Focuses the item and shows its screen. */
    public void show(DisplayManager display) {
        owner.focus(this);
        display.setCurrent(owner);
    }

    boolean isFocusable() {
        return appearance != 0 || defaultCommand != null;
    }

    ItemCommandListener commandListener() {
        return (listener != null || owner == null) ? listener : owner.itemListener;
    }

    /** FIRE on the item: its default command to its listener. */
    void fire() {
        if (commandListener() != null) {
            commandListener().commandAction(defaultCommand, this);
        }
    }

    /** @return true if the item takes the key itself. */
    boolean handleKey(int gameAction) {
        return false;
    }

    Font font() {
        return (font != null) ? font : (style != null && style.font != null) ? style.font : Font.getDefaultFont();
    }

    /** Paints the label and the item; with g null it only measures. @return the height. */
    final int draw(Graphics g, int x, int y, int width, boolean focused) {
        if (g != null) {
            g.setColor(style != null ? style.color : 0);
        }
        int h = 0;
        if (label != null && label.length() > 0) {
            h = drawText(g, label, Styles.FONT, x + 2, y + 1, width - 4) + 1;
        }
        h += paint(g, x, y + h, width, focused);
        if (g != null && appearance == 1) {
            g.drawLine(x + 2, y + h - 2, x + width - 3, y + h - 2);
        }
        return h;
    }

    abstract int paint(Graphics g, int x, int y, int width, boolean focused);

    /** Draws text wrapped at spaces to the width; with g null it only measures. @return the height. */
    static int drawText(Graphics g, String text, Font font, int x, int y, int width) {
        int h = 0;
        int start = 0;
        int length = text.length();
        if (g != null) {
            g.setFont(font);
        }
        while (start < length) {
            int end = start;
            int lastSpace = -1;
            while (end < length && text.charAt(end) != '\n') {
                if (end > start && font.substringWidth(text, start, end - start + 1) > width) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < length && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            if (g != null) {
                g.drawString(text.substring(start, end), x, y + h, Graphics.TOP | Graphics.LEFT);
            }
            h += font.getHeight();
            start = (end < length && (text.charAt(end) == ' ' || text.charAt(end) == '\n')) ? end + 1 : end;
        }
        return h;
    }
}
