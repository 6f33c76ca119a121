package unnamed;

/**
 * Receives the commands of a screen.
 */
public interface CommandListener {
    void commandAction(Command c, Displayable d);
}
