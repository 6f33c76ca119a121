/*
 * Keeps a vertical list of items under an optional title bar, header and index line, and paints,
 * focuses and scrolls them on DisplayManager's canvas. layout measures every item by calling its
 * draw with a null Graphics and keeps the running tops, which both paint and handleKey read.
 * Changes to the items, focus and scroll are made under DisplayManager.LOCK, which the canvas also
 * holds while painting, and each change asks for a repaint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of items stacked from top to bottom under an optional header and
 * index. UP/DOWN move the focus over the focusable items and scroll, FIRE fires
 * the focused item.
 */
public class BaseScreen extends Displayable {
    /**
     * Background of the focused item's row, painted before the item draws itself.
     */
    private static final int FOCUS_COLOR = 0xFFE08A;

    final Vector items = new Vector();
    Item header;
    IndexGroup index;
    /**
     * Index into items of the focused item, or -1 when no item is focusable or the focus was
     * cleared.
     */
    int focus = -1;
    /**
     * Pixels by which the item list is scrolled up inside the view; handleKey keeps it between 0
     * and the total height minus the view height.
     */
    private int scroll;
    /**
     * Running tops of the items, each item's height plus a 2-pixel gap; it starts with length 1 so
     * tops[0] is 0 even for an empty screen.
     */
    private int[] tops = new int[1];
    /**
     * Height left for the items under the title, header and index; set by paint, so it is 0 until
     * the first paint.
     */
    private int viewHeight;
    ItemCommandListener itemListener;

    public BaseScreen(String title) {
        this(title, null);
    }

    public BaseScreen(String title, Style style) {
        super(title, style);
    }

    public void setHeader(Item item) {
        header = item;
        DisplayManager.repaint();
    }

    public void addItem(Item item) {
        addItem(item, null);
    }

    public void addItem(Item item, Style style) {
        synchronized (DisplayManager.LOCK) {
            if (style != null) {
                item.style = style;
            }
            item.owner = this;
            items.addElement(item);
            // Only the first focusable item added takes the focus; later ones leave it where it
            // is.
            if (focus < 0 && item.isFocusable()) {
                focus = items.size() - 1;
            }
        }
        DisplayManager.repaint();
    }

    public void addText(String text, Style style) {
        addItem(new StringChoice(null, text), style);
    }

    /** @return the index of the new item. */
    public int addImage(Image image, Style style) {
        synchronized (DisplayManager.LOCK) {
            // The lock is held across addItem, which re-enters it, so no other thread's item can
            // land between the add and the size read.
            addItem(new ImageItem(null, image, 3, ""), style);
            return items.size() - 1;
        }
    }

    public Item getItem(int i) {
        return (Item) items.elementAt(i);
    }

    public void deleteItem(int i) {
        synchronized (DisplayManager.LOCK) {
            items.removeElementAt(i);
            // Deleting an item above the focus shifts the focused index down to keep the same
            // item; deleting the focused item moves the focus to the first focusable item from the
            // top, or -1.
            if (focus > i) {
                focus--;
            } else if (focus == i) {
                focus = next(-1, 1);
            }
        }
        DisplayManager.repaint();
    }

    /** @return the header when there is one, else the first item. */
    public Item getFirstItem() {
        return (header != null) ? header : getItem(0);
    }

    /** Removes the items; the header and index stay. */
    public void clear() {
        synchronized (DisplayManager.LOCK) {
            items.removeAllElements();
            focus = -1;
            scroll = 0;
        }
        DisplayManager.repaint();
    }

    /** The listener of the commands of items that have none of their own. */
    public void setItemCommandListener(ItemCommandListener l) {
        itemListener = l;
    }

    /** Lays out the current screen now, at the canvas' width. */
    public static void ensureLayout() {
        Displayable d = DisplayManager.shown();
        if (d instanceof BaseScreen) {
            synchronized (DisplayManager.LOCK) {
                ((BaseScreen) d).layout(DisplayManager.canvas.getWidth());
            }
        }
        DisplayManager.repaint();
    }

    final void focus(Item item) {
        synchronized (DisplayManager.LOCK) {
            // indexOf gives -1 for an item not on this screen, which clears the focus.
            focus = items.indexOf(item);
        }
    }

    Item focusedItem() {
        synchronized (DisplayManager.LOCK) {
            return (focus >= 0 && focus < items.size()) ? getItem(focus) : null;
        }
    }

    /** @return the next focusable item after i in the direction, or -1. */
    private int next(int i, int direction) {
        for (i += direction; i >= 0 && i < items.size(); i += direction) {
            if (getItem(i).isFocusable()) {
                return i;
            }
        }
        return -1;
    }

    /** Measures the items: tops[i] is the top of item i, tops[size] the height of all. */
    private void layout(int width) {
        int size = items.size();
        // New arrays are zeroed and only tops[i + 1] is ever written, so tops[0] stays 0.
        if (tops.length != size + 1) {
            tops = new int[size + 1];
        }
        for (int i = 0; i < size; i++) {
            // Example: items 20 and 30 pixels high give tops {0, 22, 54}.
            tops[i + 1] = tops[i] + getItem(i).draw(null, 0, 0, width, false) + 2;
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        Item item = focusedItem();
        // The focused item gets the first chance at any key.
        if (item != null && item.handleKey(gameAction)) {
            return true;
        }
        if (gameAction == Canvas.FIRE) {
            if (item != null) {
                item.fire();
            }
            // FIRE counts as handled only when an item is focused.
            return item != null;
        }
        if (gameAction != Canvas.UP && gameAction != Canvas.DOWN) {
            return false;
        }
        int direction = (gameAction == Canvas.DOWN) ? 1 : -1;
        synchronized (DisplayManager.LOCK) {
            // Laid out again because items may have changed since the last paint.
            layout(DisplayManager.canvas.getWidth());
            int view = (viewHeight > 0) ? viewHeight : DisplayManager.canvas.getHeight();
            int i = next(focus, direction);
            // The next focusable item takes the focus only if part of it is already in view;
            // otherwise the list scrolls a third of the view and the focus stays. Example: view
            // 90, scroll 0, next item at 100..130 is hidden, so scroll becomes 30.
            if (i >= 0 && tops[i] < scroll + view && tops[i + 1] > scroll) {
                focus = i;
                // An item sticking out below is scrolled up until its bottom meets the view's, but
                // never past its top; example: view 90, scroll 0, item 60..120 gives min(60, 30) =
                // 30.
                if (tops[i + 1] > scroll + view) {
                    scroll = Math.min(tops[i], tops[i + 1] - view);
                } else if (tops[i] < scroll) {
                    scroll = tops[i];
                }
            } else {
                scroll += direction * view / 3;
            }
            // When all items fit, the upper bound is negative and max brings scroll to 0; example:
            // total 50, view 90 gives min(scroll, -40), then 0.
            scroll = Math.max(0, Math.min(scroll, tops[items.size()] - view));
        }
        // UP and DOWN are consumed even at either end of the list.
        return true;
    }

    public void paint(Graphics g, int width, int height) {
        if (style != null && style.background != null) {
            style.background.paint(0, 0, width, height, g);
        } else {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);
        }
        int y = 0;
        if (title != null && title.length() > 0) {
            int h = Styles.FONT.getHeight() + 4;
            g.setColor(0x003366);
            g.fillRect(0, 0, width, h);
            g.setColor(0xFFFFFF);
            Item.drawText(g, title, Styles.FONT, 4, 2, width - 8);
            y = h;
        }
        if (header != null) {
            y += header.draw(g, 0, y, width, false);
        }
        if (index != null && index.getSelectedIndex() >= 0) {
            g.setColor(0x003366);
            y += Item.drawText(g, index.label + " " + index.getString(index.getSelectedIndex()), Styles.FONT, 4, y, width - 8) + 2;
        }
        viewHeight = height - y;
        layout(width);
        // The clip keeps scrolled items from drawing over the title, header and index.
        g.setClip(0, y, width, viewHeight);
        for (int i = 0; i < items.size(); i++) {
            int top = y + tops[i] - scroll;
            int h = tops[i + 1] - tops[i] - 2;
            // Items wholly above the view or below the canvas are skipped.
            if (top + h < y || top > height) {
                continue;
            }
            Item item = getItem(i);
            if (i == focus) {
                g.setColor(FOCUS_COLOR);
                g.fillRect(0, top, width, h);
            } else if (item.style != null && item.style.background != null) {
                item.style.background.paint(1, top, width - 2, h, g);
            }
            item.draw(g, 0, top, width, i == focus);
        }
    }
}
