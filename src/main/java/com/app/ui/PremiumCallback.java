package com.app.ui;

/**
 * Interface that allows to receive feedback about the premium state.
 *
 */
public interface PremiumCallback {

    /**
     * Receives the premium result.
     *
     * @param result
     */
    void onResult(int result);
}
