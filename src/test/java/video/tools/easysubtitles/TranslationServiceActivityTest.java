/*
 * Checks translation against a service started for each test. The service's address reaches the
 * app through the NetworkHelper.SERVICE_ROOT_PROPERTY system property, set before each test and
 * restored after. The home screen shows the translate button only after its availability check
 * answers yes. The translation screen loads its languages, takes a file from its chooser dialog,
 * and uploads it after onRewarded. Availability answers and upload progress are read from log
 * tags, since that work finishes later and posts back to the main looper.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.helper.NetworkHelper;
import video.tools.easysubtitles.standin.TranslationServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class TranslationServiceActivityTest {

	private TranslationServiceStandIn service;
	private String closedPort;

	@Before
	public void startService() throws Exception {
		service = TranslationServiceStandIn.start();
		// Keeps the earlier value so the teardown can restore it.
		closedPort = System.getProperty(NetworkHelper.SERVICE_ROOT_PROPERTY);
		System.setProperty(NetworkHelper.SERVICE_ROOT_PROPERTY, service.getRoot());
		Screens.grantStorage();
	}

	@After
	public void stopService() {
		// The other tests keep the pom's closed local port.
		System.setProperty(NetworkHelper.SERVICE_ROOT_PROPERTY, closedPort);
		service.stop();
	}

	@Test
	public void translateButtonStaysHiddenWhenTheServiceIsNotAvailableOrUnreachable() {
		service.setAvailable(false);
		// The first home screen's check logs one "not available" answer.
		assertEquals(View.GONE, homeAfterAnswers(1).findViewById(R.id.bTranslateFile).getVisibility());
		service.stop();
		// The log keeps the first screen's line, so after the unreachable check the count to wait
		// for is 2.
		assertEquals(View.GONE, homeAfterAnswers(2).findViewById(R.id.bTranslateFile).getVisibility());
	}

	@Test
	public void translatesTheChosenFileAfterTheReward() throws Exception {
		File file = Screens.write("movie.srt", Screens.SRT);
		EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
		View translate = home.findViewById(R.id.bTranslateFile);
		// The button turns visible only once the availability check answers yes.
		Screens.waitFor(() -> translate.getVisibility() == View.VISIBLE);
		translate.performClick();
		// The intent started by the click builds the translation screen.
		TranslationServiceActivity activity = Robolectric.buildActivity(TranslationServiceActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		chooseFileAndStart(activity, file);

		// The upload starts only on the reward, which is called directly with null.
		activity.onRewarded(null);
		Screens.waitFor(() -> activity.findViewById(R.id.bNewTranslation).getVisibility() == View.VISIBLE);
		File translated = new File(Screens.folder(), "movie_es.srt");
		// The saved result is expected to equal the source SRT and to be the newest history entry.
		assertEquals(Screens.SRT, Screens.text(translated));
		assertEquals(translated.getPath(), SubtitleHistory.getHistory(activity).get(0));
		// The upload's progress ends with all of its total written.
		List<ShadowLog.LogItem> progress = ShadowLog.getLogsForTag("ES_NETWORK_H");
		// The back-reference \1 makes the written count equal the total, and [1-9] excludes zero.
		// "Uploaded 98 of 98 bytes" passes, while "Uploaded 40 of 98 bytes" fails.
		assertTrue(progress.get(progress.size() - 1).msg.matches("Uploaded ([1-9]\\d*) of \\1 bytes"));
	}

	@Test
	public void serviceErrorEndsAtTheErrorScreen() throws Exception {
		TranslationServiceActivity activity = Robolectric.buildActivity(TranslationServiceActivity.class).setup().get();
		chooseFileAndStart(activity, Screens.write("movie.srt", Screens.SRT));
		// Stopping after the start but before the reward makes the upload fail.
		service.stop();

		activity.onRewarded(null);
		Screens.waitFor(() -> activity.findViewById(R.id.bNewTranslation).getVisibility() == View.VISIBLE);
		// The error screen shows the same new-translation button as success, so the instruction
		// text tells the two apart.
		assertEquals("Translation error", ((TextView) activity.findViewById(R.id.tTranslationInstructions)).getText().toString());
	}

	/** Builds the home screen and waits until the count-th answer of the availability check says no. */
	private static EasySubtitleActivity homeAfterAnswers(int count) {
		EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
		Screens.waitFor(() -> ShadowLog.getLogsForTag("ES_EASY_SUBTITLES_A").stream()
				.filter(log -> log.msg.equals("Translation Service Not Available")).count() == count);
		return home;
	}

	/** Waits for the language list, picks the file in the open dialog and presses Start. */
	private static void chooseFileAndStart(TranslationServiceActivity activity, File file) {
		Spinner languages = (Spinner) activity.findViewById(R.id.language_origin);
		Screens.waitFor(() -> activity.findViewById(R.id.TranslationConfig).getVisibility() == View.VISIBLE);
		// The origin list is expected to hold six entries once the languages have loaded.
		assertEquals(6, languages.getAdapter().getCount());
		((Spinner) activity.findViewById(R.id.language_target)).setSelection(1);
		// Points the last-folder preference at the file's folder so the chooser dialog lists that
		// folder.
		activity.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString("LASTFOLDER_HISTORY", file.getParent()).commit();
		activity.findViewById(R.id.bSelectFile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Screens.chooseRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListFileChooser), file.getName());
		// Start is expected to be enabled once a file has been chosen.
		assertTrue(activity.findViewById(R.id.bStart).isEnabled());
		activity.findViewById(R.id.bStart).performClick();
	}
}
