/*
 * Stand-in for Google Play in-app billing (not rebuilt here): it always answers unpaid.
 */
package com.ralronix.wally.src.billing_utils;

import android.app.Activity;
import android.content.Context;

/**
 * Billing helper whose setup always reports billing unavailable, so no purchase flow can start.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(unavailable());
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Unlike the real helper, which throws IllegalStateException before a successful setup,
        // this calls back with a null inventory.
        listener.onQueryInventoryFinished(unavailable(), null);
    }

    /** Setup never succeeds, so no purchase flow can be launched. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
    }

    public void flagEndAsync() {
    }

    public void disposeWhenFinished() {
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }
}
