/*
 * Shows one toolkit screen at a time on a single shared ScreenCanvas. setCurrent records the
 * screen under LOCK, queues the canvas's run on the event thread to bring the soft keys in line
 * with the screen's commands, and puts the canvas on the display. The canvas then paints the shown
 * screen, passes it keys and size changes, and routes soft-key presses to the focused item or the
 * screen's listener. The static instance and canvas are replaced whenever a different MIDlet asks
 * for the display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the screens of the toolkit on one canvas, hands them the keys and
 * carries their commands.
 */
public final class DisplayManager {
    /** Painting and changing screens hold this lock. */
    static final Object LOCK = new Object();
    /**
     * Null until the first getDisplay, which repaint checks before using it.
     */
    public static ScreenCanvas canvas;
    static DisplayManager instance;

    private final MIDlet midlet;
    private Displayable current;

    private DisplayManager(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static DisplayManager getDisplay(MIDlet midlet) {
        if (instance == null || instance.midlet != midlet) {
            instance = new DisplayManager(midlet);
            canvas = new ScreenCanvas();
        }
        return instance;
    }

    public final void setCurrent(Displayable d) {
        // A null screen is ignored, so the shown one stays.
        if (d == null) {
            return;
        }
        synchronized (LOCK) {
            current = d;
        }
        Display display = Display.getDisplay(midlet);
        display.callSerially(canvas);
        // The display is switched only when something else, such as a system screen from
        // showSystem, is showing.
        if (display.getCurrent() != canvas) {
            display.setCurrent(canvas);
        }
        repaint();
    }

    public final Displayable getCurrent() {
        return current;
    }

    static void repaint() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    static Displayable shown() {
        return (instance == null) ? null : instance.current;
    }

    /** Shows a screen of the phone itself, such as a text box. */
    static void showSystem(javax.microedition.lcdui.Displayable d) {
        // getDisplay must have been called first, as instance is read without a check.
        Display.getDisplay(instance.midlet).setCurrent(d);
    }

    static void commandsChanged(Displayable d) {
        // Only the shown screen's command changes need the soft keys updated; another screen's are
        // picked up when setCurrent shows it.
        if (shown() == d) {
            Display.getDisplay(instance.midlet).callSerially(canvas);
        }
    }

    /** The canvas that paints the current screen; it takes the screen's commands on the event thread. */
    public static final class ScreenCanvas extends Canvas implements javax.microedition.lcdui.CommandListener, Runnable {
        /**
         * The commands currently added to the canvas, kept so run can tell which to add and
         * remove.
         */
        private final Vector shownCommands = new Vector();

        ScreenCanvas() {
            setCommandListener(this);
        }

        /** Shows the commands of the current screen. */
        public void run() {
            Displayable d = shown();
            // Walks backwards so removing an element does not skip the next; commands shared by
            // the old and new screen stay put.
            for (int i = shownCommands.size() - 1; i >= 0; i--) {
                Command c = (Command) shownCommands.elementAt(i);
                if (!d.commands.contains(c)) {
                    removeCommand(c);
                    shownCommands.removeElementAt(i);
                }
            }
            for (int i = 0; i < d.commands.size(); i++) {
                Command c = (Command) d.commands.elementAt(i);
                if (!shownCommands.contains(c)) {
                    addCommand(c);
                    shownCommands.addElement(c);
                }
            }
        }

        protected void paint(Graphics g) {
            // Painting holds LOCK so items, focus and scroll cannot change mid-paint.
            synchronized (LOCK) {
                Displayable d = shown();
                if (d != null) {
                    d.paint(g, getWidth(), getHeight());
                }
            }
        }

        public void keyPressed(int keyCode) {
            Displayable d = shown();
            if (d != null) {
                int action = 0;
                try {
                    // getGameAction throws IllegalArgumentException for an invalid key code;
                    // action then stays 0, which is no game action.
                    action = getGameAction(keyCode);
                } catch (IllegalArgumentException e) {
                }
                d.handleKey(keyCode, action);
                repaint();
            }
        }

        protected void sizeChanged(int w, int h) {
            Displayable d = shown();
            if (d != null) {
                d.sizeChanged(w, h);
            }
        }

        /**
         * A command goes to the focused item when it is the item's default
         * command, else to the screen.
         */
        public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable s) {
            Displayable d = shown();
            Item item = d.focusedItem();
            // Only the focused item's default command goes to its listener, its own or the
            // screen's item listener; any other command goes to the screen's listener, or is
            // dropped when there is none.
            if (item != null && item.defaultCommand == c && item.commandListener() != null) {
                item.commandListener().commandAction((Command) c, item);
            } else if (d.listener != null) {
                d.listener.commandAction((Command) c, d);
            }
            repaint();
        }
    }
}
