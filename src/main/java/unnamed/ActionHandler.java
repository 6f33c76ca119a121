package unnamed;

/**
 * Receives the commands of a CommandTextBox.
 */
public interface ActionHandler {
    void handleAction(AppCommand command, CommandTextBox box);
}
