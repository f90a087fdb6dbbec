/*
 * Runs a ProgressSource's work on a background thread behind a modal, indeterminate progress
 * dialog. start shows the dialog, launches the worker that calls onStart, and begins a
 * once-per-second refresh that appends the reported percentage to the message. When onStart
 * returns, a handler created on the thread that called start sets finished, dismisses the dialog
 * and calls onFinish there, which also ends refresh scheduling. Title, message and source are read
 * at start.
 */
package com.b.a.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class ProgressDialogHelper {

    private ProgressSource progressSource;
    private Context context;
    private ProgressDialog progressDialog;
    private boolean finished;
    private String message;
    private String title;

    /**
     * Bound to the thread that creates the helper; the refresh runnables run there.
     */
    Handler handler = new Handler();

    public ProgressDialogHelper(Context context) {
        this.context = context;
        this.message = "";
    }

    public void setProgressSource(ProgressSource progressSource)
    {
        this.progressSource = progressSource;
    }

    private class ProgressWorker extends Thread {

        public void run() {
            Log.d("PROGRESS_DIALOG", "Start Processing");
            // Run the work of the progress source off the UI thread
            progressSource.onStart();
            finishHandler.sendEmptyMessage(0);
        }

        /**
         * Created when start builds the worker, so it belongs to the caller's thread rather than
         * the worker thread; dismiss and onFinish run on that thread.
         */
        private Handler finishHandler = new Handler() {
            public void handleMessage(Message msg) {
                finished = true;
                Log.d("PROGRESS_DIALOG", "End Processing");
                try {
                    // A failed dismiss is ignored so onFinish still runs.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {

                }
                progressSource.onFinish();
            }
        };
    }

    public void start() {
        finished = false;

        // Indeterminate and not cancelable, so the dialog stays up until the worker finishes.
        progressDialog = ProgressDialog.show(context, title, message, true, false);
        ProgressWorker worker = new ProgressWorker();
        worker.start();

        scheduleRefresh();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void scheduleRefresh() {
        // finished is checked only when scheduling, so a tick already posted still runs once after
        // the work ends.
        if(!finished) {
            Log.d("PROGRESS_DIALOG", "Refreshing");
            handler.postDelayed(new Runnable() {

                public void run() {
                    int progress = progressSource.getProgress();
                    // Zero or negative progress keeps the last message; for example, message
                    // "Copying" with progress 42 shows "Copying (42%)".
                    if(progress > 0) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(message);
                        builder.append(" (");
                        builder.append(progress);
                        builder.append("%)");

                        progressDialog.setMessage(builder.toString());
                    }
                    scheduleRefresh();
                }

            }, 1000);
        }
    }

}
