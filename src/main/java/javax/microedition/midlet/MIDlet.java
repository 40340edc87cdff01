package javax.microedition.midlet;

import android.view.Menu;

import com.tordetix.droid.PipActivity;
import com.tordetix.droid.lcdui.Toolkit;

import java.util.Properties;

/**
 * Base of the game's MIDlet. PipActivity publishes itself in the defaults before it creates the
 * MIDlet, and drives the life cycle through doStartApp, doPauseApp and doDestroyApp.
 */
public abstract class MIDlet {
    /**
     * Static and shared by every MIDlet; Form and these getters read them, so they must be set
     * before any screen is built.
     */
    public static PipActivity DEFAULT_ACTIVITY;
    public static Toolkit DEFAULT_TOOLKIT;
    public static Properties DEFAULT_APPLICATION_PROPERTIES;

    private Menu menu;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /**
     * The do* methods let code outside this package call the protected life-cycle methods.
     */
    public void doStartApp() {
        startApp();
    }

    public void doPauseApp() {
        pauseApp();
    }

    public void doDestroyApp(boolean unconditional) {
        destroyApp(unconditional);
    }

    public PipActivity getActivity() {
        return DEFAULT_ACTIVITY;
    }

    public Toolkit getToolkit() {
        return DEFAULT_TOOLKIT;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }
}
