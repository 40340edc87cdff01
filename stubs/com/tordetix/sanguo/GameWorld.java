/*
 * Stand-in for the game's world (the game itself is not part of this project): it holds the
 * world's script VM.
 */
package com.tordetix.sanguo;

import com.tordetix.ui.VM;

public class GameWorld {
    public static GameWorld instance;
    public VM vm = new VM();
}
