/*
 * Drives the app's home screen under Robolectric by clicking its buttons and dialogs, then checks
 * the history list, the favourites list, the editor launches and the files written to disk. Each
 * test builds a fresh activity through home, which may first store the choosers' starting folder
 * in shared preferences so the activity reads it when it starts. An editor launch is checked by
 * taking the intent the activity started, without running the editor. Merging needs the paid state
 * from Screens.markPaid, which unpaid clears after every test. Each click that opens a dialog is
 * followed by idling the main looper, so the posted UI work runs before the assertions.
 */
package video.tools.easysubtitles;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.billing.inapp.helper.util.BillingHelper;

import video.tools.easysubtitles.editor.SubtitleHistory;

@RunWith(RobolectricTestRunner.class)
public class EasySubtitleActivityTest {

	/**
	 * Clearing the billing override after each test keeps a test that called markPaid from leaving
	 * the next test paid.
	 */
	@After
	public void unpaid() {
		BillingHelper.setOwnedForTesting(null);
	}

	@Test
	public void historyListsNewestFirstOpensATapAndClearsOnlyAfterConfirmation() throws Exception {
		// No folder is passed, so the chooser start is not stored; with an empty history the
		// NoContent view shows, and its WebView was loaded with the help string.
		EasySubtitleActivity activity = home(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NoContent).getVisibility());
		assertEquals(activity.getString(R.string.MsgNoContentHelp), shadowOf((WebView) activity.findViewById(R.id.wvNoContentHelp)).getLastLoadData().data);

		File first = Screens.write("first.srt", Screens.SRT);
		File second = Screens.write("second.srt", Screens.SRT);
		// The second entry is added last, so a newest-first list puts it at position 0.
		SubtitleHistory.addHistory(activity, first.getPath());
		// These entries go straight into SubtitleHistory behind the activity's back, so the list
		// only shows them after the refresh below.
		SubtitleHistory.addHistory(activity, second.getPath());
		// Coming back from the settings refreshes the lists.
		activity.findViewById(R.id.bSettings).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivity takes the intent the settings button started, and handing it back
		// with RESULT_OK is what the activity sees as the return from settings.
		shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, null);
		ListView history = (ListView) activity.findViewById(R.id.ListSubHistory);
		assertEquals(View.GONE, activity.findViewById(R.id.NoContent).getVisibility());
		assertEquals(2, history.getCount());
		assertEquals(second.getPath(), history.getItemAtPosition(0));

		// A tap on position 0, the newest entry, must launch the editor for second.srt.
		history.performItemClick(null, 0, 0);
		assertEditorOpened(activity, second);

		activity.findViewById(R.id.bSubListHistoryClear).performClick();
		// Cancelling the confirmation leaves both entries; only the positive button on the next
		// attempt empties the history.
		Screens.clickButton(Screens.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, SubtitleHistory.getHistory(activity).size());
		activity.findViewById(R.id.bSubListHistoryClear).performClick();
		Screens.clickButton(Screens.latestAlert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(SubtitleHistory.getHistory(activity).isEmpty());
		// With nothing left, the history section hides and the help view takes its place again.
		assertEquals(View.GONE, activity.findViewById(R.id.SubListHistory).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.NoContent).getVisibility());
	}

	@Test
	public void folderStarredInTheChooserListsItsSubtitleFilesOneLevelDeep() throws Exception {
		File top = Screens.write("top.srt", Screens.SRT);
		Screens.write("notes.txt", "notes");
		// The deeper folder sits two levels below the test folder, so deep.srt is past the one
		// level that the listing reaches, while inner.ass, one level down, is inside it.
		File deeper = new File(Screens.folder(), "sub/deeper");
		deeper.mkdirs();
		File inner = new File(deeper.getParentFile(), "inner.ass");
		// Empty files are enough here, because the test checks only which paths the listing picks
		// up.
		Files.write(inner.toPath(), new byte[0]);
		Files.write(new File(deeper, "deep.srt").toPath(), new byte[0]);
		// Starred first; its path begins with that of the folder starred next.
		File longer = new File(Screens.folder().getPath() + "2");
		longer.mkdirs();
		// The chooser opens in the test folder's parent, so both the test folder and the
		// longer-named folder show as rows that can be starred.
		EasySubtitleActivity activity = home(Screens.folder().getParentFile());

		activity.findViewById(R.id.bChooseFile).performClick();
		shadowOf(getMainLooper()).idle();
		ListView chooser = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListFileChooser);
		Screens.starRow(chooser, longer.getName());
		Screens.starRow(chooser, Screens.folder().getName());
		// A starred folder deleted since still shows the way up.
		longer.delete();
		Screens.chooseRow(chooser, longer.getPath());
		// After the deleted folder's row is opened, choosing ".." must still lead back up.
		Screens.chooseRow(chooser, "..");
		// Closing the chooser refreshes the lists, and so does Refresh while the list is showing.
		Screens.clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
		ListView favorites = (ListView) activity.findViewById(R.id.ListSubFav);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.SubListFav).getVisibility());
		// The two entries are top.srt and sub/inner.ass; notes.txt is left out as a non-subtitle
		// file, deep.srt is too deep, and the deleted folder adds nothing.
		assertEquals(2, favorites.getCount());
		// added.srt is created after the list was built, so it can only appear through Refresh.
		File added = Screens.write("added.srt", "");
		activity.findViewById(R.id.bSubListFavRefresh).performClick();
		shadowOf(getMainLooper()).idle();
		HashSet<Object> shown = new HashSet<>();
		for (int i = 0; i < favorites.getCount(); i++)
			shown.add(favorites.getItemAtPosition(i));
		// The entries are compared as a set, so their order in the list does not matter.
		assertEquals(new HashSet<>(Arrays.asList(top.getPath(), inner.getPath(), added.getPath())), shown);
	}

	@Test
	public void chosenFileOpensInTheEditorAndAMissingOneGivesTheError() throws Exception {
		File file = Screens.write("movie.srt", Screens.SRT);
		EasySubtitleActivity activity = home(Screens.folder());
		activity.findViewById(R.id.bChooseFile).performClick();
		shadowOf(getMainLooper()).idle();
		Screens.chooseRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListFileChooser), "movie.srt");
		assertEditorOpened(activity, file);
		// Opening a file through the chooser also puts its path at the head of the history.
		assertEquals(file.getPath(), SubtitleHistory.getHistory(activity).get(0));

		file.delete();
		((ListView) activity.findViewById(R.id.ListSubHistory)).performItemClick(null, 0, 0);
		// The history entry still points at the deleted file, so tapping it shows the loading
		// error toast and starts no activity.
		assertEquals(activity.getString(R.string.MsgFileErrorLoading), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void newFileIsCreatedAndOpenedAndAnExistingNameIsRefused() throws Exception {
		EasySubtitleActivity activity = home(Screens.folder());
		File created = new File(Screens.folder(), "fresh.srt");
		// Spinner position 0 is the .srt type, so the bare name "fresh" becomes fresh.srt.
		createNamed(activity, "fresh", 0);
		assertTrue(created.isFile());
		assertEditorOpened(activity, created);

		// The same name again must not overwrite the file; the generic dialog shows the exists
		// error and no editor starts.
		createNamed(activity, "fresh", 0);
		assertEquals(activity.getString(R.string.MsgErrorFileExist),
			((TextView) Screens.latestAlert().findViewById(R.id.genericDialogText)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The last type offered, .sami, opens as .smi does.
		File sami = new File(Screens.folder(), "mysami.sami");
		createNamed(activity, "mysami", 4);
		assertTrue(sami.isFile());
		assertEditorOpened(activity, sami);
		// A new script, .sami or .ass, holds its styles section once.
		createNamed(activity, "myass", 2);
		for (String script : new String[] { Screens.text(sami), Screens.text(new File(Screens.folder(), "myass.ass")) })
			assertEquals(script.indexOf("[V4+ Styles]"), script.lastIndexOf("[V4+ Styles]"));
		// It holds the default style a new file is written with, and saved again it keeps its
		// [Script Info] section.
		SubtitleEditActivity editor = Screens.openEditor(sami);
		assertEquals(1, Screens.rowCount(editor));
		editor.findViewById(R.id.bSave).performClick();
		// Saving runs off the click, so the test polls until the saved toast appears before it
		// reads the file.
		Screens.waitFor(() -> activity.getString(R.string.MsgFileSaved).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Screens.text(sami).startsWith("[Script Info]\n"));
	}

	@Test
	public void mergesTwoFilesByAppendMixAndMixMatch() throws Exception {
		// Merging is a premium action, so the paid state is set before any merge dialog opens.
		Screens.markPaid();
		Screens.write("left.srt", "1\n00:00:01,000 --> 00:00:02,000\nL1\n\n2\n00:00:05,000 --> 00:00:06,000\nL2\n");
		// The sub folder gives merge a folder row to star in the second chooser.
		new File(Screens.folder(), "sub").mkdirs();
		Screens.write("right.srt", "1\n00:00:01,200 --> 00:00:02,000\nR1\n\n2\n00:00:03,000 --> 00:00:04,000\nR2\n");
		EasySubtitleActivity activity = home(Screens.folder());
		// Append moves the right file's first line to the left's last end plus its own start.
		assertEquals("00:00:01,000 L1\n\n00:00:05,000 L2\n\n00:00:07,200 R1\n\n00:00:09,000 R2", merge(activity, 0, "append.srt"));
		// Mix (type 1) interleaves the lines by start time: 1.0 L1, 1.2 R1, 3.0 R2, 5.0 L2.
		assertEquals("00:00:01,000 L1\n\n00:00:01,200 R1\n\n00:00:03,000 R2\n\n00:00:05,000 L2", merge(activity, 1, "mix.srt"));
		// Match (type 2) joins R1 into L1's block, because R1 starts at 1.2 s inside L1's 1 s to 2
		// s, and keeps L1's start; R2 and L2 stay separate.
		assertEquals("00:00:01,000 L1\nR1\n\n00:00:03,000 R2\n\n00:00:05,000 L2", merge(activity, 2, "match.srt"));
		// Into a script, the two .srt files give a whole one, its header first.
		merge(activity, 2, "match.ass");
		assertTrue(Screens.text(new File(Screens.folder(), "match.ass")).startsWith("[Script Info]\n"));
	}

	@Test
	public void mergePromptsAnUnpaidUserAndShowsNoMergeDialog() {
		EasySubtitleActivity activity = home(null);
		activity.findViewById(R.id.bMergeFile).performClick();
		shadowOf(getMainLooper()).idle();
		// Unpaid, the merge button only shows the premium purchase alert.
		assertEquals(activity.getString(R.string.PremiumPurchaseMessage), shadowOf(Screens.latestAlert()).getMessage().toString());
		// A count of one dialog shown proves that the merge dialog never opened alongside the
		// alert.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Builds the home screen with the storage permission; its choosers start in folder when given. */
	private static EasySubtitleActivity home(File folder) {
		// The folder goes under LASTFOLDER_HISTORY and is committed synchronously before the
		// activity is built, so it is already stored when the activity starts.
		if (folder != null)
			RuntimeEnvironment.getApplication().getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE)
				.edit().putString("LASTFOLDER_HISTORY", folder.getPath()).commit();
		Screens.grantStorage();
		// setup() takes the activity through create, start and resume, so its views and lists are
		// filled before the test touches them.
		return Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
	}

	private static void assertEditorOpened(Activity activity, File file) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// launch in order, and a second call for the same launch finds nothing.
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubtitleEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(file, new File(editor.getStringExtra("FILENAME")));
	}

	/**
	 * type is the position in the subtitle type spinner: 0 gives .srt, 2 gives .ass and 4 gives
	 * .sami.
	 */
	private static void createNamed(EasySubtitleActivity activity, String name, int type) {
		activity.findViewById(R.id.bCreateFile).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = Screens.latestAlert();
		((EditText) dialog.findViewById(R.id.etFilename)).setText(name);
		((Spinner) dialog.findViewById(R.id.spSubtitleType)).setSelection(type);
		// Idling after the selection lets the spinner's listener run before OK is clicked, so the
		// chosen type is the one used.
		shadowOf(getMainLooper()).idle();
		Screens.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Merges left.srt and right.srt into name; returns the saved blocks as "start text". */
	private static String merge(EasySubtitleActivity activity, int type, String name) throws IOException {
		activity.findViewById(R.id.bMergeFile).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = Screens.latestAlert();
		Screens.chooseRow((ListView) dialog.findViewById(R.id.ListFileChooser1), "left.srt");
		Screens.chooseRow((ListView) dialog.findViewById(R.id.ListFileChooser2), "right.srt");
		// Starring a folder moves the rows; the chosen file stays chosen.
		Screens.starRow((ListView) dialog.findViewById(R.id.ListFileChooser2), "sub");
		((Spinner) dialog.findViewById(R.id.spMergeType)).setSelection(type);
		((EditText) dialog.findViewById(R.id.etFilename)).setText(name);
		shadowOf(getMainLooper()).idle();
		Screens.clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
		// The merged file is written in the background; peek checks for the editor launch without
		// removing it, so assertEditorOpened can still take it.
		Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		File output = new File(Screens.folder(), name);
		assertEditorOpened(activity, output);
		// The regex turns each "1\n00:00:01,000 --> 00:00:02,000\nL1" block into "00:00:01,000 L1"
		// and keeps the blank line between blocks; trim drops the trailing newline.
		return Screens.text(output).replaceAll("(?m)^\\d+\\n(\\S+) --> \\S+\\n", "$1 ").trim();
	}
}
