/*
 * Stand-in for the game's tool box (the game itself is not part of this project): it keeps the
 * global values.
 */
package com.tordetix.common;

import java.util.Hashtable;

public class Tool {
    private static final Hashtable<String, Object> globals = new Hashtable<String, Object>();

    public static void setGlobalValue(String key, Object value) {
        globals.put(key, value);
    }
}
