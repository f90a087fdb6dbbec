/*
 * Opens a file sent from another app straight in the subtitle editor, without a screen of its own,
 * and records its path in the history. Only file-scheme data is handled; anything else finishes at
 * once. The activity finishes once the loader reports the edit finished or closed.
 */
package video.tools.easysubtitles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.helper.PremiumManager;
import video.tools.easysubtitles.helper.SubtitleLoader;

public class IntentReceiveActivity
        extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d("ES_INTENTRECEIVE_ACTIVITY", "Shared intent received");

        Intent activityIntent = getIntent();

        // getScheme is null when the intent has no data, so passing this check also means
        // getData() is non-null below.
        if (!"file".equals(activityIntent.getScheme())) {
            finish();
            return;
        }

        PremiumManager premiumManager = new PremiumManager();
        premiumManager.attachActivity(this);
        premiumManager.setupBilling();

        SubtitleLoader subtitleHandler = new SubtitleLoader(this, new SubtitleLoader.LoaderListener() {
            @Override
            public void onFinished() {
                finish();
            }

            @Override
            public void onClosed() {
                finish();
            }
        });

        subtitleHandler.editFile(activityIntent.getData().getPath(), premiumManager);

        // The path is recorded right after editFile is called, not after editing ends.
        SubtitleHistory.addHistory(this, activityIntent.getData().getPath());

    }
}
