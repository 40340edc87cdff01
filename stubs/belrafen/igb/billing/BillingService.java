/*
 * Stand-in for Google Play in-app billing (the store is not rebuilt). Billing is supported and
 * restores answer RESULT_OK; a purchase answers RESULT_USER_CANCELED unless a test's own call
 * sets the order it pays with, then RESULT_OK and a purchased state change with that order id.
 */
package belrafen.igb.billing;

public class BillingService {
    private static boolean supported = true;
    private static String paidOrderId;
    public static int restores;

    private final PurchaseObserver observer;

    public class RequestPurchase {
        public final String productId;

        RequestPurchase(String productId) {
            this.productId = productId;
        }
    }

    public class RestoreTransactions {
    }

    /** Test hooks: whether billing is supported, and the order id purchases are paid with (null: unpaid). */
    public static void setSupported(boolean isSupported) {
        supported = isSupported;
    }

    public static void setPaidOrderId(String orderId) {
        paidOrderId = orderId;
    }

    public BillingService(PurchaseObserver observer) {
        this.observer = observer;
    }

    public void checkBillingSupported() {
        final boolean answer = supported;
        observer.handler.post(new Runnable() {
            public void run() {
                observer.onBillingSupported(answer);
            }
        });
    }

    public void restoreTransactions() {
        restores++;
        observer.handler.post(new Runnable() {
            public void run() {
                observer.onRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
            }
        });
    }

    public void requestPurchase(final String productId) {
        final String orderId = paidOrderId;
        observer.handler.post(new Runnable() {
            public void run() {
                if (orderId == null) {
                    observer.onRequestPurchaseResponse(new RequestPurchase(productId), Consts.ResponseCode.RESULT_USER_CANCELED);
                } else {
                    observer.onRequestPurchaseResponse(new RequestPurchase(productId), Consts.ResponseCode.RESULT_OK);
                    observer.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, productId, 1,
                            System.currentTimeMillis(), null, orderId);
                }
            }
        });
    }
}
