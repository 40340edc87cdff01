package javax.microedition.lcdui;

/**
 * Told when a command of a Displayable is fired.
 */
public interface CommandListener {
    /**
     * d is the Displayable that owns the command; an Alert passes itself.
     */
    void commandAction(Command c, Displayable d);
}
