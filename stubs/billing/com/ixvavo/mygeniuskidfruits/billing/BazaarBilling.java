/*
 * STAND-IN for Cafe Bazaar's in-app billing, which the Bazaar store app serves on a phone and which is not
 * rebuilt here. It takes a purchase request and always answers unpaid: no key, setting or start makes it
 * answer paid. Only a test's own call to answerPaidInTests(true) does, to try the paid path.
 */
package com.ixvavo.mygeniuskidfruits.billing;

public class BazaarBilling {

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean answerPaid = false;

    public static void answerPaidInTests(boolean paid) {
        answerPaid = paid;
    }

    public static void purchase(String sku, OnPurchaseFinishedListener listener) {
        listener.onPurchaseFinished(answerPaid);
    }
}
