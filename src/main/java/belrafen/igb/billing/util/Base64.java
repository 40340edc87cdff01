package belrafen.igb.billing.util;

/**
 * Base64 for the pay server's images.
 */
public class Base64
{
  public static byte[] decode(String s)
  {
    // DEFAULT accepts line breaks in the input. Malformed input throws IllegalArgumentException.
    return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
  }
}
