/*
 * Stand-in for the game's running script games (the script engine is not rebuilt): a VMGame is
 * running from its creation until end(); GUI windows are open from open() until close().
 */
package com.tordetix.ui;

import com.tordetix.gui.GWindow;

import java.util.Hashtable;
import java.util.Vector;

public class VMGame {
    private static final Hashtable<String, VMGame> games = new Hashtable<String, VMGame>();
    public static final Vector<GWindow> windows = new Vector<GWindow>();

    private final String name;
    private final VM vm = new VM();

    public VMGame(String name) {
        this.name = name;
        games.put(name, this);
    }

    public void end() {
        games.remove(name);
    }

    public static VMGame getVMGame(String name) {
        return games.get(name);
    }

    public VM getVM() {
        return vm;
    }

    public static GWindow getTopGWindow() {
        return windows.isEmpty() ? null : windows.lastElement();
    }
}
