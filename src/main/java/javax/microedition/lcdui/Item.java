package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;

/**
 * Something a Form holds: Form.append calls init with the form's panel, then adds getView().
 */
public abstract class Item {
    /**
     * Stays null when the no-argument constructor is used.
     */
    protected String label;

    protected Item() {
    }

    protected Item(String label) {
        this.label = label;
    }

    /**
     * Read once by Form.append, after init has run.
     */
    public abstract View getView();

    public abstract void init(MIDlet midlet, ViewGroup viewport);

    public abstract void dispose();
}
