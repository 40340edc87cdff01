/*
 * Stand-in for a GUI window of the game (the game itself is not part of this project).
 */
package com.tordetix.gui;

import com.tordetix.ui.VMGame;

public class GWindow {
    public void open() {
        VMGame.windows.addElement(this);
    }

    public void close() {
        VMGame.windows.removeElement(this);
    }
}
