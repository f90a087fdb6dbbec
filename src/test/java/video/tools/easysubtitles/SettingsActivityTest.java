/*
 * Checks that the first settings entry starts the system folder picker for a result. Only a
 * RESULT_OK answer should store the returned tree URI under SD_CARD_TREE_URI. A cancel comes first
 * and must leave the preference absent.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void sdCardAccessStartsTheFolderPickerAndKeepsOnlyAGrantedFolder() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Position 0 is the SD card entry; a null view and zero id are enough for the click to
		// reach the list's listener.
		activity.getListView().performItemClick(null, 0, 0);
		ShadowActivity shadow = shadowOf(activity);
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

		SharedPreferences preferences = activity.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		// A cancel with null data must store nothing.
		shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertFalse(preferences.contains("SD_CARD_TREE_URI"));

		Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3AMovies");
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
		// The granted tree is stored as the URI's string form.
		assertEquals(tree.toString(), preferences.getString("SD_CARD_TREE_URI", null));
	}
}
