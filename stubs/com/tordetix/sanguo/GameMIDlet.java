/*
 * Stand-in for the game's MIDlet (the game itself is not part of this project): it creates the
 * game's canvas and world once and shows the canvas.
 */
package com.tordetix.sanguo;

import android.util.Log;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    protected void startApp() {
        if (GameMain.instance == null) {
            GameMain.instance = new GameMain();
            GameWorld.instance = new GameWorld();
        }
        Display.getDisplay(this).setCurrent(GameMain.instance);
    }

    protected void pauseApp() {
        Log.d("GameMIDlet", "pauseApp");
    }

    protected void destroyApp(boolean unconditional) {
        Log.d("GameMIDlet", "destroyApp(" + unconditional + ")");
    }
}
