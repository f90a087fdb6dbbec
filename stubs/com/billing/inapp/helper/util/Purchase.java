// Stand-in for the in-app billing helper's purchase record (com.billing.inapp.helper.util.Purchase):
// the store can't be had here and the BillingHelper stand-in completes no purchase, so none is ever made.
package com.billing.inapp.helper.util;

public class Purchase {
}
