package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

/**
 * The game's drawing surface. The OpenGL renderer is not part of this port: the view is a plain
 * placeholder that shows where the game draws.
 */
public abstract class Canvas extends Displayable {
    public static boolean openglMode;
    public static boolean forceOpenGL;

    private View view;

    public View getView() {
        if (view == null) {
            // One view per Canvas, created on first use. MIDlet.DEFAULT_ACTIVITY must already be
            // set.
            view = new View(MIDlet.DEFAULT_ACTIVITY);
            view.setBackgroundColor(0xFF006030);
        }
        return view;
    }
}
