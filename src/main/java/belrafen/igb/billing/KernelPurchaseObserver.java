/*
 * Turns billing-service callbacks into kernel actions. If billing is supported, the kernel
 * restores transactions if needed. Otherwise it shows dialog 2. Each purchase state change can
 * trigger an order check against the payment URL at urlIndexOrder, using the synced "tsi" and the
 * order id. A successfully sent purchase request starts a transaction restore and tells the user
 * to wait. A successful restore sets db_initialized in the kernel activity's private preferences.
 */
package belrafen.igb.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

/*package*/ class KernelPurchaseObserver extends PurchaseObserver
{
  final IGBKernel kernel;

  public KernelPurchaseObserver(IGBKernel kernel, Handler handler)
  {
    super(IGBKernel.application,handler);
    this.kernel = kernel;
  }

  public void onBillingSupported(boolean supported)
  {
    if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," onBillingSupported supported=~~"+supported);
    if (IGBKernel.Kernel_trace==true) Log.i("IGBKernel", "supported: " + supported);
    if (supported)
    {
      this.kernel.restoreTransactionsIfNeeded();
    }
    else
    {
      this.kernel.showDialog(2);
    }
  }

  public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
      long purchaseTime, String developerPayload, String orderId)
  {
    if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," onPurchaseStateChange ~~itemId="+itemId+":quantity="+quantity+":purchaseTime"+purchaseTime+":developerPayload="+developerPayload+":orderID="+orderId);
	// For item type 1, any state change triggers the check once a payment URL is present, whatever
	// the itemId. Other types also need NowPurchaseItemID to match itemId.
	if(IGBKernel.NowPurchaseItemType==1){
		if (this.kernel.payUrls[kernel.urlIndexOrder] != null)
		{
			IGBKernel.checkOrder("googlecheckout", (String)IGBKernel.syncData.get("tsi"), this.kernel.payUrls[kernel.urlIndexOrder], orderId);
		}		
	}else{
	    if ((this.kernel.payUrls[kernel.urlIndexOrder] != null)&&(IGBKernel.NowPurchaseItemID != null))
	    {
	      if (IGBKernel.Kernel_trace==true) Log.i("IGBKernel", "~~~~~~~~igbPayResultOrderID=" + this.kernel.payUrls[kernel.urlIndexOrder]);
	      // Only a callback for the item currently being bought starts the order check. Callbacks
	      // for other items are logged and ignored.
	      if(itemId.equals(IGBKernel.NowPurchaseItemID))
               {
	              IGBKernel.checkOrder("googlecheckout", (String)IGBKernel.syncData.get("tsi"), this.kernel.payUrls[kernel.urlIndexOrder], orderId);
		}

	    }	
	}
  }

  public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
  {
    if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel"," onRequestPurchaseResponse=~~");
    if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel", request.productId + ": " + responseCode);
    if (responseCode == Consts.ResponseCode.RESULT_OK)
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel", "purchase was successfully sent to server");
      // A request that reached the server triggers a transaction restore, and the toast tells the
      // user to wait a few seconds for the page to change.
      this.kernel.billingService.restoreTransactions();
	  
	  Toast.makeText(IGBKernel.application, "請稍後數秒,等候交易資訊確認,頁面將自動轉跳", Toast.LENGTH_LONG).show();
	  
    }
    else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
    {
      // A cancel or a failure is only logged: no dialog, no result and no restore.
      if (IGBKernel.Kernel_trace==true) Log.i("IGBKernel","user canceled purchase");
    }
    else
    {
      if (IGBKernel.Kernel_trace==true) Log.i("IGBKernel", "purchase failed");
    }
  }

  public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
  {
    if (IGBKernel.Kernel_trace==true) Log.i("IGBKernel"," onRestoreTransactionsResponse=~~");
    if (responseCode == Consts.ResponseCode.RESULT_OK)
    {
      if (IGBKernel.Kernel_trace==true) Log.d("IGBKernel", "completed RestoreTransactions request");

      // commit() writes the flag synchronously before the callback returns.
      SharedPreferences.Editor editor = this.kernel.getPreferences(Context.MODE_PRIVATE).edit();
      editor.putBoolean("db_initialized", true);
      editor.commit();
    }
    else if (IGBKernel.Kernel_trace==true)
    {
      Log.d("IGBKernel", "RestoreTransactions error: " + responseCode);
    }
  }
}
