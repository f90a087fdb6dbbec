package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.billing.inapp.helper.util.BillingHelper;

@RunWith(RobolectricTestRunner.class)
public class SubtitleEditActivityTest {

	@After
	public void unpaid() {
		BillingHelper.setOwnedForTesting(null);
	}

	@Test
	public void loadsListsAndSavesAnSrtWithoutTrailingBlankLine() throws Exception {
		File file = Screens.write("movie.srt", Screens.SRT.trim());
		SubtitleEditActivity activity = Screens.openEditor(file);
		assertEquals(2, Screens.rowCount(activity));
		assertEquals("Second", Screens.row(activity, 1).textView.getText().toString());

		activity.findViewById(R.id.bSave).performClick();
		// The saved file ends with the block that had no blank line after it.
		Screens.waitFor(() -> Screens.text(file).endsWith("00:00:03,000 --> 00:00:04,000\nSecond\n\n"));
	}
}
