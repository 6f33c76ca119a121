/*
 * Shows an image or, until one arrives, its alternative text; setImage may swap the image in from
 * a download thread and asks for a repaint. With a null Graphics paint only measures.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, centred when its layout says so (3), or its alternative text.
 */
public final class ImageItem extends Item {
    Image image;
    private final int layout;
    private final String alt;

    public ImageItem(String label, Image image, int layout, String alt) {
        this(label, image, layout, alt, 0, null);
    }

    public ImageItem(String label, Image image, int layout, String alt, int appearance, Style style) {
        super(label, appearance, style);
        this.image = image;
        this.layout = layout;
        this.alt = alt;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Replaces the image, as when the downloaded one arrives. */
    public void setImage(Image image) {
        this.image = image;
        DisplayManager.repaint();
    }

    int paint(Graphics g, int x, int y, int width, boolean focused) {
        if (image == null) {
            // The alternative text gives a different height than the image, which BaseScreen picks
            // up because it lays out again on each paint.
            return drawText(g, alt, font(), x + 4, y + 2, width - 8) + 4;
        }
        if (g != null) {
            // Layout bits 3 centre the image, otherwise it is indented 2 pixels; example: width
            // 176 and a 100-pixel image give left x + 38.
            int left = ((layout & 3) == 3) ? x + (width - image.getWidth()) / 2 : x + 2;
            g.drawImage(image, left, y + 2, Graphics.TOP | Graphics.LEFT);
        }
        // The image's height plus 2 pixels above and 2 below.
        return image.getHeight() + 4;
    }
}
