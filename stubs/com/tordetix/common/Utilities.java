/*
 * Stand-in for the game's input handling (the game itself is not part of this project): a key
 * handed to the game is logged under the tag "Utilities".
 */
package com.tordetix.common;

import android.util.Log;

public class Utilities {
    public static void keyPressed(int keyCode) {
        Log.d("Utilities", "keyPressed " + keyCode);
    }
}
