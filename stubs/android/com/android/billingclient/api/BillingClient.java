// Stand-in for Google Play Billing (the store's billing service is not rebuilt here): it connects at
// once and answers every purchase as not paid (USER_CANCELED). Only a test's own call to
// setPurchaseResultForTests may make the next purchase succeed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static int nextPurchaseResult = BillingResponseCode.USER_CANCELED;
    private static int purchaseCount;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the answer to the next purchase. */
    public static void setPurchaseResultForTests(int responseCode) {
        nextPurchaseResult = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int result = nextPurchaseResult;
        nextPurchaseResult = BillingResponseCode.USER_CANCELED;
        handler.post(() -> {
            if (result == BillingResponseCode.OK) {
                Purchase purchase = new Purchase(params.getSku(), "purchase-" + (++purchaseCount));
                listener.onPurchasesUpdated(new BillingResult(result), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(result), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void endConnection() {
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
