/*
 * Tracks whether the paid upgrade is active and drives the in-app billing flow around it.
 * attachActivity or attachContext must come first: they store the context, restore the last saved
 * mode from shared preferences and publish it through a BehaviorSubject, which replays the latest
 * mode to each new subscriber. setupBilling then starts the billing helper asynchronously. On
 * success it registers a receiver for purchase broadcasts and queries the inventory, and that
 * result sets, saves and emits the mode. requirePremium, promptPurchase and purchase lead from a
 * gated feature to a confirmation dialog and the purchase flow, starting setup first when no
 * helper exists.
 */
package com.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.app.ui.R;
import com.billing.inapp.helper.util.BillingHelper;
import com.billing.inapp.helper.util.BillingResult;
import com.billing.inapp.helper.util.Inventory;
import com.billing.inapp.helper.util.Purchase;
import com.billing.inapp.helper.util.PurchasesUpdatedReceiver;

import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.security.SecureRandom;
import java.util.Random;

public abstract class BasePremiumManager implements PurchasesUpdatedReceiver.Listener {

    /**
     * Mode values emitted by the mode subject and stored under the "PrefPremium" preference key.
     */
    public static int MODE_BASIC = 0;
    public static int MODE_ADVANCED = 1;

    private Context context;
    private Activity activity;
    private boolean ready = false;

    private BillingHelper billingHelper;
    private PurchasesUpdatedReceiver purchaseReceiver;
    private PurchasesUpdatedReceiver.Listener purchaseListener;

    private PremiumCallback readyCallback;
    /**
     * Holds the latest mode; as a BehaviorSubject it hands each subscriber the current value at
     * once and then every later change.
     */
    private BehaviorSubject<Integer> modeSubject = BehaviorSubject.create();

    /**
     * Cached premium flag read by isPremium; it is set by setAdvancedMode and by a successful
     * purchase callback.
     */
    private boolean advancedEnabled;

    public BasePremiumManager() {
        // Emits basic mode right away, so subscribers that attach before any context or billing
        // result still see a value.
        modeSubject.onNext(Integer.valueOf(MODE_BASIC));
        advancedEnabled = false;
    }

    public Subject<Integer> getModeObservable() {
        return modeSubject;
    }

    // Listener called when the inventory query finishes
    private BillingHelper.QueryInventoryListener inventoryListener  = new BillingHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("GT_BASE_PREMIUM_MODE", "Query inventory finished.");

            if (billingHelper == null) {
                return;
            }

            // A failed query leaves the current mode untouched, so the value restored from
            // preferences stays in effect.
            if (result.isFailure()) {
                Log.e("GT_BASE_PREMIUM_MODE", "Failed to query inventory: " + result);
                return;
            }

            Log.d("GT_BASE_PREMIUM_MODE", "Query inventory was successful.");

            // The mode follows ownership of the product named by getProductId. Owned switches to
            // advanced and not owned switches back to basic; both are saved and emitted.
            boolean paid = inventory.hasPurchase(getProductId());
            setAdvancedMode(paid);
        }

    };

    /**
     * Setup billing
     */
    public void setupBilling() {
        ready = false;

        // Needs attachActivity to have run, since the helper is built on the stored activity and
        // on the public key supplied by the subclass.
        billingHelper = new BillingHelper(activity, getPublicKey());
        billingHelper.enableDebugLogging(true);

        // The manager itself receives purchase-change broadcasts, through receivedBroadcast.
        purchaseListener = this;

        // The listener is called once setup completes.
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("GT_BASE_PREMIUM_MODE", "IAP Setup finished.");

                // On setup failure nothing is registered and no inventory query runs, so the mode
                // stays as restored from preferences.
                if (!result.isSuccess()) {
                    Log.e("GT_BASE_PREMIUM_MODE", "Problem setting up in-app billing: " + result);
                    return;
                }

                // Stop if the billing helper is not available.
                if (billingHelper == null) {
                    return;
                }

                // Register for broadcast messages about updated purchases.
                purchaseReceiver = new PurchasesUpdatedReceiver(purchaseListener);
                // Listens for the billing broadcast that purchases changed; each one leads to a
                // new inventory query in receivedBroadcast.
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                getActivity().registerReceiver(purchaseReceiver, filter);

                // Billing is set up; query the inventory of owned items.
                Log.d("GT_BASE_PREMIUM_MODE", "Setup successful. Querying inventory.");
                try {
                    // Only one async helper operation may run at a time; if another is in
                    // progress, this query is skipped and only logged.
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e) {
                    Log.e("GT_BASE_PREMIUM_MODE", "Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * @return true if the premium version is enabled; otherwise false
     *
     */
    public boolean isPremium() {
        // A subclass override returning true grants premium regardless of purchases or saved
        // state.
        if(isPremiumOverride()) {
            return true;
        }
        return advancedEnabled;
    }

    /**
     * Sets the premium mode
     *
     * @param enabled True for enabling it; false for disabling it
     */
    private void setAdvancedMode(boolean enabled) {

        int mode = MODE_BASIC;
        if(enabled) {
            advancedEnabled = true;
            mode = MODE_ADVANCED;
            Log.d("GT_BASE_PREMIUM_MODE", "Advanced Mode Enabled");
        } else {
            advancedEnabled = false;
            Log.d("GT_BASE_PREMIUM_MODE", "Advanced Mode Disabled");
        }

        // Requires a context from attachContext. The mode is written with commit, which is
        // synchronous, before it is emitted, so a subscriber that reads the preference sees the
        // new value.
        SharedPreferences prefs = context.getSharedPreferences("general_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PrefPremium", mode);
        editor.commit();

        modeSubject.onNext(Integer.valueOf(mode));
    }

    @Override
    public void receivedBroadcast() {
        // When we receive a broadcast of a purchase, update the inventory.
        Log.d("GT_BASE_PREMIUM_MODE", "Received broadcast notification. Querying inventory.");

        try {
            // Re-queries ownership after a purchase-change broadcast; the result arrives in
            // inventoryListener, which updates the mode.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
            Log.e("GT_BASE_PREMIUM_MODE", "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Sets the ready listener. If the premium is already ready then the callback
     * will be called right away.
     *
     * @param callback Callback to be notified once the premium verification is ready
     */
    public void setOnReadyListener(PremiumCallback callback) {
        // Only one pending callback is kept, and a later call replaces an earlier stored one. When
        // ready is set, the callback runs at once with result 0.
        if (ready) {
            callback.onResult(0);
        } else {
            readyCallback = callback;
        }
    }

    public BasePremiumManager attachContext(Context context) {
        this.context = context;

        SharedPreferences prefs = context.getSharedPreferences("general_pref", Context.MODE_PRIVATE);
        // Restores the last saved mode, defaulting to basic when nothing was stored, and passes it
        // through setAdvancedMode, which also re-saves and emits it.
        if(MODE_ADVANCED == prefs.getInt("PrefPremium", MODE_BASIC)) {
            setAdvancedMode(true);
        } else {
            setAdvancedMode(false);
        }

        return this;
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    protected Activity getActivity() {
        return activity;
    }

    public BasePremiumManager attachActivity(Activity activity) {
        this.activity = activity;
        // The activity doubles as the context, so one call fills both fields needed by
        // setupBilling and setAdvancedMode.
        return attachContext(activity);
    }

    /**
     * Subclass hook; returning true makes isPremium report premium without any purchase.
     */
    protected boolean isPremiumOverride() {
        return false;
    }

    /**
     * Prompt the purchase to upgrade to premium
     */
    public void promptPurchase() {

        // Without a helper, this stores a callback that re-enters this method, starts setup, then
        // returns without showing the dialog.
        if (billingHelper == null) {
            setOnReadyListener(new PremiumCallback() {

                @Override
                public void onResult(int result) {
                    promptPurchase();
                }

            });
            setupBilling();
            return;
        }

        // The dialog can only be closed through its buttons: Yes launches purchase and No just
        // cancels.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getPremiumMessage())
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.No),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                ).setPositiveButton(context.getString(R.string.Yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        purchase();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Launch the purchase flow
     */
    public void purchase() {

        // As in promptPurchase, a missing helper leads to storing a re-entering callback and
        // starting setup instead of launching the flow.
        if (billingHelper == null) {
            setOnReadyListener(new PremiumCallback() {

                @Override
                public void onResult(int result) {
                    purchase();
                }

            });
            setupBilling();
            return;
        }

        // callback for when a purchase is finished
        BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                // Failure shows an error toast and leaves the flag unchanged. Success sets
                // advancedEnabled for isPremium, while the saved preference and the mode subject
                // change only when an inventory query runs.
                if (result.isFailure()) {
                    Log.d("GT_BASE_PREMIUM_MODE", "Error purchasing: " + result);
                    // error occurred
                    Toast.makeText(context, R.string.MsgFeedbackPurchaseError, Toast.LENGTH_LONG).show();
                } else {
                    Log.d("GT_BASE_PREMIUM_MODE", "Purchase OK");
                    Toast.makeText(context, R.string.MsgFeedbackPurchaseThankYou, Toast.LENGTH_LONG).show();
                    advancedEnabled = true;
                }
            }
        };

        // A random value in 0..999999 from SecureRandom is passed to the helper, as a string, as
        // the last argument of the purchase flow.
        Random rand = new SecureRandom();
        int number = rand.nextInt(1000000);

        // Launch errors from an illegal helper state or a concurrent async operation are only
        // logged; no toast is shown and the mode is unchanged.
        try {
            billingHelper.launchPurchaseFlow(activity, getProductId(), 10001,
                    purchaseFinishedListener, Integer.toString(number));
        } catch (IllegalStateException ise) {
            Log.e("GT_BASE_PREMIUM_MODE", "Error launching purchase flow. Illegal State.");
        } catch (BillingHelper.AsyncInProgressException e) {
            Log.e("GT_BASE_PREMIUM_MODE", "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Text shown in the purchase prompt dialog, supplied by the subclass.
     */
    protected abstract String getPremiumMessage();

    /**
     * @return true if the premium version for the triggered feature is present; otherwise false
     */
    public boolean requirePremium() {
        // Gate for paid features: it returns true when premium. Otherwise it shows the purchase
        // prompt and returns false at once, so a purchase made there does not rerun the feature.
        boolean premium = isPremium();

        if (premium) {
            return true;
        } else {
            promptPurchase();
            return false;
        }
    }

    /**
     * Default null; the subclass supplies the key passed to the billing helper in setupBilling.
     */
    protected String getPublicKey() {
        return null;
    }

    /**
     * Default null; the subclass supplies the product checked in the inventory and bought in
     * purchase.
     */
    protected String getProductId() {
        return null;
    }
}
