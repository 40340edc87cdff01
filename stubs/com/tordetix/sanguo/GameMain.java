/*
 * Stand-in for the game's canvas (the game itself is not part of this project). Its resource
 * manager gives the resources packed with the app.
 */
package com.tordetix.sanguo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

public class GameMain extends Canvas {
    public static GameMain instance;
    public static ResourceManager resourceManager = new ResourceManager();

    public static class ResourceManager {
        /** The bytes of the resource packed as "/" + name, or null when there is none. */
        public byte[] findResource(String name) {
            try {
                InputStream in = GameMain.class.getResourceAsStream("/" + name);
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toByteArray();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
