package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet's screen: setCurrent shows a Displayable through PipActivity.setCurrentDisplay on
 * the activity's event thread.
 */
public class Display {
    private static Display display;

    private final MIDlet midlet;
    private Displayable current;

    private Display(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Display getDisplay(MIDlet midlet) {
        // Only one Display is kept. Asking with another MIDlet replaces it, and the old one's
        // current screen is lost.
        if (display == null || display.midlet != midlet) {
            display = new Display(midlet);
        }
        return display;
    }

    public void setCurrent(final Displayable next) {
        // An Alert gives the screen back to the one shown before it.
        if (next instanceof Alert) {
            ((Alert) next).returnTo(this, current);
        }
        // Updated at once, before the activity shows next on its own thread, so getCurrent-style
        // reads run ahead of the screen.
        current = next;
        midlet.getToolkit().invoke(new Runnable() {
            public void run() {
                midlet.getActivity().setCurrentDisplay(next);
            }
        });
    }
}
