package unnamed;

/**
 * A command of the application, on the phone's soft keys.
 */
public class AppCommand extends javax.microedition.lcdui.Command {
    public AppCommand(String label, int type, int priority) {
        super(label, type, priority);
    }
}
