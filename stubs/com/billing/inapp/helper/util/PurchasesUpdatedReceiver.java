// Stand-in for the in-app billing helper's broadcast receiver
// (com.billing.inapp.helper.util.PurchasesUpdatedReceiver): passes a "purchases updated" broadcast on
// to its listener.
package com.billing.inapp.helper.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchasesUpdatedReceiver extends BroadcastReceiver {

    public interface Listener {
        void receivedBroadcast();
    }

    private final Listener listener;

    public PurchasesUpdatedReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
