// Stand-in for the in-app billing helper's result (com.billing.inapp.helper.util.BillingResult): the
// store can't be had here, so this only carries a response code and its message.
package com.billing.inapp.helper.util;

public class BillingResult {

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_ERROR = 6;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
