package javax.microedition.lcdui;

/**
 * A command of a Displayable; type and priority are MIDP's, the label is what the user sees.
 */
public class Command {
    private final String label;

    /**
     * commandType and priority are accepted but not stored; only the label is kept.
     */
    public Command(String label, int commandType, int priority) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
