/*
 * Work hook for ProgressDialogHelper: background work, polled percentage, completion callback.
 */
package com.b.a.dialog;

public interface ProgressSource {

    void onStart();
    int getProgress();
    void onFinish();

}
