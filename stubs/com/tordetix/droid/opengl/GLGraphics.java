/*
 * Stand-in for the game's OpenGL graphics (the renderer is not rebuilt): its switches only.
 */
package com.tordetix.droid.opengl;

public class GLGraphics {
    public static boolean rectShrinkMode;
    public static boolean newClipMode;
}
