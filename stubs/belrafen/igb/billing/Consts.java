/*
 * Stand-in for Google Play in-app billing (the store is not rebuilt): its purchase states and
 * response codes.
 */
package belrafen.igb.billing;

public class Consts {
    public enum PurchaseState { PURCHASED }

    public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
