/*
 * Stand-in for the game's OpenGL texture cache (the renderer is not rebuilt): it keeps the
 * textures by name until clear().
 */
package com.tordetix.droid.opengl;

import android.content.Context;

import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureManager {
    public static final Hashtable<String, Object> textures = new Hashtable<String, Object>();
    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    public static void clear() {
        textures.clear();
    }

    /** Uploads pending textures to gl; with no GL context there is nothing to upload. */
    public static void update(GL10 gl) {
    }
}
