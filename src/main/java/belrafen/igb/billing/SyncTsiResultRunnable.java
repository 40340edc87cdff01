/*
 * Runs the step after the sync of tsi data finishes, with the result string the JavaScript bridge
 * object passed in. It parses that string into the kernel's sync data, then starts the pay-data
 * process. A JSON parse failure ends the kernel activity with result 10, and any other exception
 * with result 5.
 */
package belrafen.igb.billing;

import android.util.Log;

import org.json.JSONException;

/*package*/ class SyncTsiResultRunnable implements Runnable
{
  private final String tsiResult;
  final IGBKernel.toJSObject owner;

  SyncTsiResultRunnable(IGBKernel.toJSObject owner, String tsiResult)
  {
	this.owner = owner;
	this.tsiResult = tsiResult;
  }

  public void run()
  {
    if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel","---setSyncTsiResult->"+tsiResult);
    try
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGB_FLOW","server端syncTsi完成後透過javascript呼叫setSyncTsiResult");
      if (IGBKernel.Kernel_trace==true) Log.d("IGB_FLOW","setSyncTsiResult call putDataOnSyncData:將SyncTsi資訊放入syncDara HashTable物件");
      if (IGBKernel.Kernel_trace==true) Log.d("IGB_FLOW","setSyncTsiResult call runGetPayDataProcess");
      IGBKernel.getViboSyncTsi(this.tsiResult);
      // This runs only after the parse succeeded, so the pay-data process always starts with the
      // new sync data in place.
      owner.kernel.runGetPayDataProcess();
    }
    catch (JSONException e)
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel","setSyncTsiResult JSONException-->"+e.toString());
      IGBKernel.finishWithResult(10);
    }
    catch (Exception e)
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," setSyncTsiResult Exception -->"+e.toString());
      IGBKernel.finishWithResult(5);
    }
  }
}
