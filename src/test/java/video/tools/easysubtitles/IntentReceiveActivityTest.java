/*
 * Checks that IntentReceiveActivity sends a view intent with a file: URI to the editor, passing
 * its path, and puts that path in the history. A content: URI or an intent with no data starts
 * nothing. The activity finishes in every case.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import video.tools.easysubtitles.editor.SubtitleHistory;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {

	@Test
	public void sharedFileOpensInTheEditorAndOtherIntentsJustFinish() throws Exception {
		File file = Screens.write("shared.srt", Screens.SRT);
		IntentReceiveActivity activity = receive(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubtitleEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(file.getPath(), editor.getStringExtra("FILENAME"));
		// The shared path is added to the history ahead of anything else.
		assertEquals(file.getPath(), SubtitleHistory.getHistory(activity).get(0));
		assertTrue(activity.isFinishing());

		for (Intent other : new Intent[] {new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/shared.srt")), new Intent(Intent.ACTION_VIEW)}) {
			IntentReceiveActivity ignored = receive(other);
			assertTrue(ignored.isFinishing());
			assertNull(shadowOf(ignored).getNextStartedActivity());
		}
		// The history still holds a single entry, so neither of the other intents added one.
		assertEquals(1, SubtitleHistory.getHistory(activity).size());
	}

	private static IntentReceiveActivity receive(Intent intent) {
		// setup() runs the whole start of the activity, so its handling of the intent and its
		// finish are done before it returns.
		return Robolectric.buildActivity(IntentReceiveActivity.class, intent).setup().get();
	}
}
