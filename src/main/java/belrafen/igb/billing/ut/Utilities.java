package belrafen.igb.billing.ut;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the pay server, and the TCC subscriber id of the player's telecom login.
 */
public class Utilities
{
  /**
   * One uid for the whole process. A successful login sets it, and a malformed item clears it.
   */
  private static String tccUid;

  public static void setTccUid(String uid)
  {
    tccUid = uid;
  }

  public static String getTccUid()
  {
    return tccUid;
  }

  public static void clearTccUid()
  {
    tccUid = null;
  }

  /**
   * GETs url and returns the body as text, trying up to attempts times. The request runs on a
   * thread of its own, because Android forbids network on the main thread, and the caller waits.
   */
  public static String executeHttpRequest(final String url, int method, final int attempts) throws Exception
  {
    // One slot that the request thread fills with either the body or the last exception.
    final Object[] result = new Object[1];
    Thread request = new Thread()
    {
      public void run()
      {
        for (int i = 0; i < attempts; i++)
        {
          try
          {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
            {
              body.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            result[0] = body.toString("UTF-8");
            return;
          }
          catch (Exception e)
          {
            // Keeps the last failure; a later successful try overwrites it. With attempts of 0 or
            // less the slot stays null and null is returned.
            result[0] = e;
          }
        }
      }
    };
    request.start();
    // Blocks the calling thread, even the main thread, until every try is done.
    request.join();
    if (result[0] instanceof Exception)
    {
      throw (Exception) result[0];
    }
    return (String) result[0];
  }
}
