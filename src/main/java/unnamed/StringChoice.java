/*
 * Draws wrapped text inside a 4-pixel horizontal inset and 2-pixel vertical padding, framed when
 * the appearance is 2; Item.draw adds the label above and the underline for links.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text: plain, a link or a button.
 */
public class StringChoice extends Item {
    String text;

    public StringChoice(String label, String text) {
        this(label, text, 0, null);
    }

    public StringChoice(String label, String text, int appearance) {
        this(label, text, appearance, null);
    }

    public StringChoice(String label, String text, int appearance, Style style) {
        super(label, appearance, style);
        this.text = text;
    }

    public StringChoice(String label, String text, Font font) {
        this(label, text);
        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
        DisplayManager.repaint();
    }

    /** Shows the error as the label. */
    public void setError(String error) {
        // The error replaces the label; the text stays.
        setLabel(error);
    }

    int paint(Graphics g, int x, int y, int width, boolean focused) {
        // Example: two lines in a 15-pixel font give 30 + 4 = 34.
        int h = drawText(g, text, font(), x + 4, y + 2, width - 8) + 4;
        if (g != null && appearance == 2) {
            g.drawRect(x + 1, y, width - 3, h - 1);
        }
        return h;
    }
}
