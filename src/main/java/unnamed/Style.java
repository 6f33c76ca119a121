package unnamed;

import javax.microedition.lcdui.Font;

/**
 * How a screen or item looks: font, text colour and background.
 */
public final class Style {
    public final Font font;
    public final int color;
    public final Drawable background;

    public Style(Font font, int color, Drawable background) {
        this.font = font;
        this.color = color;
        this.background = background;
    }
}
