package javax.microedition.lcdui;

/**
 * A MIDP image; the choice items take it but do not show it.
 */
public class Image {
}
