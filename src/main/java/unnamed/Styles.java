/*
 * Builds the shared fonts and styles once in static initialisers and names each screen and item
 * style after its use. Many names share one Style object, which is harmless since Style's fields
 * are final. Backgrounds come from frame, a FramedRectangle of fill and border colour with
 * thickness 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The styles of Mnews' screens and items.
 */
public final class Styles {
    /**
     * Public because BaseScreen draws titles and Item draws labels in it.
     */
    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * The fonts must be declared above the styles, since static initialisers run in textual order
     * and a later font would still be null here.
     */
    private static final Style PAGE = new Style(PLAIN, 0x000000, frame(0xFFFFFF, 0xFFFFFF));
    private static final Style TEXT = new Style(PLAIN, 0x000000, null);
    private static final Style BOLD = new Style(FONT, 0x003366, null);
    private static final Style BUTTON = new Style(FONT, 0x003366, frame(0xE8F0FF, 0x6688BB));

    public static final Style LIST_OF_PAPERS = PAGE;
    public static final Style FORM_ACTIVATE = PAGE;
    public static final Style SHORT_NEWS = PAGE;
    public static final Style TABBED = PAGE;
    public static final Style CONFIRM = PAGE;
    public static final Style REPORT_BOARD = new Style(PLAIN, 0x000000, frame(0xFFFFE0, 0x999966));
    public static final Style WAIT_GAUGE = BOLD;
    public static final Style SECTION_LABEL = new Style(FONT, 0xFFFFFF, frame(0x336699, 0x336699));
    public static final Style PAPER_ITEM = BUTTON;
    public static final Style PAPER_ITEM_UNSUB = new Style(PLAIN, 0x555555, frame(0xF4F4F4, 0xAAAAAA));
    public static final Style REGISTER_ALL = new Style(FONT, 0xAA0000, frame(0xFFF0E0, 0xCC6600));
    public static final Style CONFIRM_ITEM = BOLD;
    public static final Style CHOICE_ITEM = BUTTON;
    public static final Style CHOICE_PAPER = TEXT;
    public static final Style PAPER_CHOICE = TEXT;
    public static final Style CAT_ITEM = TEXT;
    public static final Style TAB_ITEM = BUTTON;
    public static final Style NEWS_LINK = new Style(SMALL, 0x666666, null);
    public static final Style NEXT_LINK = BOLD;
    public static final Style INDEX_NEWS = BOLD;
    public static final Style INDEX_LABEL = TEXT;
    public static final Style TITLE = BOLD;
    public static final Style TEXT_P = TEXT;
    public static final Style HELP = TEXT;
    public static final Style IMAGE = TEXT;
    public static final Style IMG_ITEM = TEXT;
    public static final Style IMG = TEXT;

    /**
     * A static method, so the field initialisers above can call it while the class is being
     * initialised.
     */
    private static Drawable frame(int fill, int border) {
        return new FramedRectangle(new ColorValue(fill), new ColorValue(border), 1);
    }
}
