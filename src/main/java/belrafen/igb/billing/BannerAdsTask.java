/*
 * Fetches a banner ad on a background thread. If the network is up, it reads JSON from a fixed URL
 * and decodes the Base64 field l into a bitmap. It stores that bitmap and the url field in static
 * kernel fields, then signals the kernel's handler. Any failure is only logged, and no message is
 * sent.
 */
package belrafen.igb.billing;

import android.graphics.BitmapFactory;
import android.util.Log;

import belrafen.igb.billing.util.Base64;

/*package*/ class BannerAdsTask implements Runnable
{
  final IGBKernel kernel;

  /*package*/ BannerAdsTask(IGBKernel kernel)
  {
    this.kernel = kernel;
  }

  public void run()
  {
    try
    {
      if (IGBKernel.isNetworkAvailable(IGBKernel.application))
      {
        try
        {
          ContentJSON adContent = this.kernel.getJsonOutput("http://pay.example/banner_ads/read_ads.php?appid=2");

          byte[] imageBytes = Base64.decode(adContent.l);
          IGBKernel.cachedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
          IGBKernel.sdkToken = adContent.url;
          // The empty message 0 goes out only after cachedBitmap and sdkToken are both set, so the
          // handler can read them.
          this.kernel.errorHandler.sendEmptyMessage(0);
        }
        catch (Exception e)
        {
          if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," myThreadAds BitmapFactory thisItemImg Exception -->"+e.toString());
        }
      }
    }
    catch (Exception e)
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," myThreadAds Exception -->"+e.toString());
    }
  }
}
