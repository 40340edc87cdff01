/*
 * A single Font, built at class load with Android's default typeface, is all getDefaultFont
 * returns; its one Paint is handed out live, so changes to it reach every user.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font backed by an Android Paint.
 */
public class Font {
    private static final Font DEFAULT_FONT = new Font(Typeface.DEFAULT);

    private final Paint typefacePaint = new Paint();

    private Font(Typeface typeface) {
        typefacePaint.setTypeface(typeface);
    }

    public static Font getDefaultFont() {
        return DEFAULT_FONT;
    }

    public Paint getTypefacePaint() {
        return typefacePaint;
    }
}
