// Stand-in for the in-app billing helper (com.billing.inapp.helper.util.BillingHelper): the store can't
// be had here. Setup succeeds, the inventory holds no purchase, the purchase flow ends in a failure
// (unpaid) and no activity result is consumed. Only a test's own call to setOwnedForTesting marks a
// product owned.
package com.billing.inapp.helper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private static final Set<String> ownedSkus = new HashSet<String>();

    private boolean debugLogging = false;

    public BillingHelper(Context context, String publicKey) {
    }

    /**
     * Test hook: marks the product owned, so the next inventory query reports its purchase. A null
     * sku clears every owned product. Only tests call this.
     */
    public static void setOwnedForTesting(String sku) {
        if (sku == null) {
            ownedSkus.clear();
        } else {
            ownedSkus.add(sku);
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupListener listener) {
        log("Setup: stand-in, no store connection.");
        listener.onSetupFinished(new BillingResult(BillingResult.RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryListener listener) throws AsyncInProgressException {
        log("Query inventory: " + ownedSkus.size() + " owned.");
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.RESPONSE_OK, "Inventory refresh successful."),
                new Inventory(ownedSkus));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws AsyncInProgressException {
        log("Purchase flow for " + sku + ": no store, unpaid.");
        listener.onPurchaseFinished(new BillingResult(BillingResult.RESPONSE_ERROR, "Billing unavailable."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }
}
