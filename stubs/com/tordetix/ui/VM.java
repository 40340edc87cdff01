/*
 * Stand-in for the game's script VM (the script engine is not rebuilt): callbacks are logged
 * under the tag "VM".
 */
package com.tordetix.ui;

import android.util.Log;

import java.util.Arrays;
import java.util.Vector;

public class VM {
    private final Vector<Object> tempObjects = new Vector<Object>();

    public void callback(String name, int[] args) {
        Log.d("VM", name + Arrays.toString(args));
    }

    /** A handle to the object for script code. */
    public int makeTempObject(Object object) {
        int handle = tempObjects.indexOf(object);
        if (handle < 0) {
            tempObjects.addElement(object);
            handle = tempObjects.size() - 1;
        }
        return handle;
    }
}
