/*
 * Subclasses supply only getView; commands pile up in the order added, duplicates included, and
 * setting a listener replaces the one before it (null until set).
 */
package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

/**
 * Something the Display can show: its Android view, its commands and their listener.
 */
public abstract class Displayable {
    private final Vector<Command> commands = new Vector<Command>();
    private CommandListener commandListener;

    public abstract View getView();

    public void addCommand(Command command) {
        commands.addElement(command);
    }

    /**
     * Returns the live Vector, not a copy, so callers see later additions.
     */
    public Vector<Command> getCommands() {
        return commands;
    }

    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public CommandListener getCommandListener() {
        return commandListener;
    }
}
