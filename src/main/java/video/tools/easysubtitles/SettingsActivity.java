/*
 * Shows the preference screen loaded from XML. On Lollipop and later it also lets the user grant
 * the app lasting access to a folder tree, such as an SD card, through the system document picker.
 * The picker is started with request code 2939, and onActivityResult matches that code to persist
 * read and write access and hand the chosen URI to SdCardErrorHandler.
 */
package video.tools.easysubtitles;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import video.tools.easysubtitles.helper.SdCardErrorHandler;

public class SettingsActivity extends PreferenceActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.activity_settings);

        Preference button = findPreference("pref_sd_card_access");

        // Tree selection needs Lollipop, so on older versions the access preference is removed
        // instead of getting a click handler.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getPreferenceScreen().removePreference(button);
        } else {
            button.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 2939);
                    // Returning true marks the click as handled.
                    return true;

                }
            });
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // A cancelled picker, or any other request code, goes straight to super.
        if (requestCode == 2939 && resultCode == RESULT_OK) {
            final Uri selectedUri = intent.getData();

            Log.d("ES_SETTINGS_A", "SD Card Permission on " + selectedUri.toString());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Taking the persistable permission keeps read and write access to the chosen tree
                // across restarts. Only then is the URI stored and the confirmation toast shown.
                getContentResolver().takePersistableUriPermission(selectedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                SdCardErrorHandler.grantAccess(this, selectedUri);

                Toast.makeText(this, R.string.PermissionPathGiven, Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
