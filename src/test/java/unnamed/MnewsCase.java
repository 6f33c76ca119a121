package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.mp.mnews.MnewsMidlet;

import newsservice.NewsService;

/** Starts the news stand-in and MnewsMidlet in headless MicroEmulator, and works the phone. */
public abstract class MnewsCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NewsService news;
    protected MnewsMidlet midlet;
    /** The screens shown since watch(): some show only for milliseconds. */
    protected final Set<Displayable> seen = ConcurrentHashMap.newKeySet();
    /**
     * Polls the shown screen without pause so screens that show only briefly are still caught.
     */
    private final Thread watcher = new Thread(() -> {
        while (!Thread.interrupted()) {
            seen.add(shown());
        }
    });

    @Before
    public void startService() throws Exception {
        // A fresh file per test, so clients from one test never reach another.
        System.setProperty("newsservice.clients", tmp.newFile().getPath());
        // Port 0; the port in use is read back with getPort().
        news = new NewsService(0, new File("stubs/newsservice"));
        news.start();
        // Sent SMS from earlier tests are cleared so they are not counted.
        org.microemu.cldc.sms.Connection.SENT.clear();
    }

    @After
    public void stop() {
        // Interrupting a thread that was never started does nothing.
        watcher.interrupt();
        if (midlet != null) {
            // Null when a test already ended the MIDlet itself.
            midlet.quit();
        }
        news.stop();
        // A test may set a newer version; cleared so later tests see the default.
        System.clearProperty("newsservice.newest");
    }

    /** Starts the MIDlet against the stand-in (or a closed port) and waits for it. */
    protected void startMidlet(int port) throws Exception {
        File jad = tmp.newFile();
        // The stub descriptor names port 2222; each test gets a copy with the real port.
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("stubs/Mnews.jad").toPath()), "UTF-8")
                .replace("2222", "" + port).getBytes("UTF-8"));
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), MnewsMidlet.class.getName()});
        // The MIDlet left over from an earlier test must not count as started.
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof MnewsMidlet && MIDletBridge.getCurrentMIDlet() != old);
        midlet = (MnewsMidlet) MIDletBridge.getCurrentMIDlet();
    }

    protected void watch() {
        watcher.start();
    }

    /** @return a screen shown since watch() whose text contains s, or null. */
    protected Displayable seen(String s) {
        return seen.stream().filter(d -> text(d).contains(s)).findAny().orElse(null);
    }

    /** Starts the MIDlet against the stand-in and waits for the list of papers. */
    protected void startListed() throws Exception {
        startMidlet(news.getPort());
        waitForText("Thanh Niên");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 15 seconds and polls every 5 ms; the failure shows the current screen's
        // text.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + " on: " + text());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                fail();
            }
        }
    }

    static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            fail();
        }
    }

    static void waitForText(String s) {
        waitFor(s, () -> text().contains(s));
    }

    static Displayable shown() {
        return DisplayManager.shown();
    }

    /** The title and the texts of the current screen's items. */
    static String text() {
        return text(shown());
    }

    static String text(Displayable d) {
        if (!(d instanceof BaseScreen)) {
            return "" + d;
        }
        BaseScreen s = (BaseScreen) d;
        StringBuilder b = new StringBuilder(s.title + "|");
        // Items change on the MIDlet's thread, so they are read under its lock.
        synchronized (DisplayManager.LOCK) {
            for (int i = 0; i < s.items.size(); i++) {
                b.append(text(s.getItem(i))).append('|');
            }
        }
        return b.toString();
    }

    static String text(Item item) {
        // The label comes first, followed by a space, when there is one.
        String t = item.label == null || item.label.isEmpty() ? "" : item.label + " ";
        if (item instanceof StringChoice) {
            return t + ((StringChoice) item).text;
        }
        if (item instanceof TextField) {
            return t + ((TextField) item).getString();
        }
        // A group lists its choices, each followed by ';'.
        for (int i = 0; item instanceof IndexGroup && i < ((IndexGroup) item).size(); i++) {
            t += ((IndexGroup) item).getString(i) + ";";
        }
        return t;
    }

    static String[] commands(Displayable d) {
        String[] labels = new String[d.commands.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Command) d.commands.elementAt(i)).getLabel();
        }
        return labels;
    }

    /** Waits a moment first, as a person does: the app finishes its work after it shows a screen. */
    static void key(int gameAction) {
        pause();
        DisplayManager.canvas.keyPressed(DisplayManager.canvas.getKeyCode(gameAction));
    }

    /** Moves the focus down (from the top) to the item with the text and fires it. */
    static void fire(String s) {
        // One UP, then at most 19 DOWN, until the focused item holds the text.
        for (int i = 0; i < 20 && !focused().contains(s); i++) {
            key(i == 0 ? Canvas.UP : Canvas.DOWN);
        }
        if (!focused().contains(s)) {
            fail("no " + s + " to fire on: " + text());
        }
        key(Canvas.FIRE);
    }

    static String focused() {
        Item item = shown().focusedItem();
        return item == null ? "" : text(item);
    }

    /** Gives the current screen's command with the label, as a soft key does. */
    static void command(String label) {
        pause();
        Displayable d = shown();
        for (int i = 0; i < d.commands.size(); i++) {
            Command c = (Command) d.commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                // Sent through the canvas, as a soft key press would be.
                DisplayManager.canvas.commandAction(c, DisplayManager.canvas);
                return;
            }
        }
        fail("no command " + label + " on: " + text());
    }
}
