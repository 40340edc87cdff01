/*
 * Stand-in for Alipay's secure payer (the payment service is not rebuilt): it keeps the order it
 * is handed and answers unpaid (6001, user cancelled) unless a test's own call sets it to pay.
 */
package com.alipay.android.app;

import android.app.Activity;

public class MobileSecurePayer {
    public static final int PAID = 9000;
    public static final int UNPAID = 6001;

    private static int answer = UNPAID;
    private static String lastOrder;

    /** Test hook: the next payments answer paid or unpaid. */
    public static void setPaid(boolean paid) {
        answer = paid ? PAID : UNPAID;
    }

    public static String getLastOrder() {
        return lastOrder;
    }

    public int pay(String orderInfo, Activity activity) {
        lastOrder = orderInfo;
        return answer;
    }
}
