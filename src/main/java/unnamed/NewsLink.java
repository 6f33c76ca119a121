package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A link to a news: its title above a text.
 */
public final class NewsLink extends StringChoice {

    /** @param image not shown: news are listed without pictures. */
    public NewsLink(String title, String text, Image image, Style style) {
        super(title, text, 1, style);
    }
}
