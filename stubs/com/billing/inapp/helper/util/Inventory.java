// Stand-in for the in-app billing helper's inventory (com.billing.inapp.helper.util.Inventory): the
// store can't be had here, so it holds only the products the BillingHelper stand-in reports as owned.
package com.billing.inapp.helper.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    private final Set<String> ownedSkus = new HashSet<String>();

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus.addAll(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
