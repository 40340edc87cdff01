/*
 * Stand-in for Google Play in-app billing (the store is not rebuilt): the observer the billing
 * service answers through, on the observer's handler.
 */
package belrafen.igb.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
    final Activity activity;
    final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload, String orderId);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
