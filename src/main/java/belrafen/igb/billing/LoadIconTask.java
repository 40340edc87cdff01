/*
 * Loads a 48-pixel pay icon off the UI thread. The raw AsyncTask's doInBackground hands off to
 * loadIconInBackground, which opens a fixed URL and builds a Drawable from the stream.
 * onPostExecute, on the UI thread, stores the result in the kernel's iconDrawable. An IOException
 * stores null there.
 */
package belrafen.igb.billing;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/*package*/ class LoadIconTask extends AsyncTask
{
  final IGBKernel kernel;

  /*package*/ LoadIconTask(IGBKernel kernel)
  {
    this.kernel = kernel;
  }

  protected Drawable loadIconInBackground(Void[] params)
  {
    Drawable drawable;
    try
    {
      InputStream stream = new URL("http://pay.example/igb/ver_6_2/payicon/matchapp_48").openStream();
      drawable = Drawable.createFromStream(stream, "matchApp");
      stream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A null drawable still reaches onPostExecute, so iconDrawable is overwritten with null
      // after a failed download.
      drawable = null;
    }
    return drawable;
  }

  protected void onIconLoaded(Drawable drawable)
  {
    super.onPostExecute(drawable);
    // The field is written only here, after the background work ends, so it stays unset until the
    // task completes.
    this.kernel.iconDrawable = drawable;
  }

  protected Object doInBackground(Object[] params)
  {
    return loadIconInBackground((Void[])params);
  }

  protected void onPostExecute(Object result)
  {
    onIconLoaded((Drawable)result);
  }
}
