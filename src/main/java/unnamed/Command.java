package unnamed;

/**
 * A command of a screen or item of this toolkit.
 */
public class Command extends AppCommand {
    public Command(String label, int type, int priority) {
        super(label, type, priority);
    }
}
