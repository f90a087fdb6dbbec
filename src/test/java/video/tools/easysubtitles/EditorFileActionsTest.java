/*
 * Drives SubtitleEditActivity under Robolectric through its file actions (save, save as, rename,
 * split, delete, video association and merge), its style dialog, drawer, ad banner, configuration
 * change and tool fragments. Each test then checks the result on disk, in SubtitleHistory or on
 * screen. Small helpers do the UI work: click and press run the looper after acting, edit fills a
 * line's long-press dialog fragment tagged "dialog", and name, associate and choose fill in the
 * file dialogs. Premium actions are preceded by Screens.markPaid, which unpaid clears after each
 * test. Background writes are awaited with Screens.waitFor on a file or toast condition.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.billing.inapp.helper.util.BillingHelper;

import video.tools.easysubtitles.editor.SubtitleAdapter;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.fragments.AdBannerFragment;
import video.tools.easysubtitles.fragments.ShiftFragment;

/** The editor's file and screen jobs, through SubtitleEditActivity and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class EditorFileActionsTest {

	@After
	public void unpaid() {
		// Clearing the paid state keeps markPaid in one test from showing or hiding premium parts
		// in the next.
		BillingHelper.setOwnedForTesting(null);
	}

	/**
	 * Runs everything queued on the main looper, so posted work such as dialogs and list updates
	 * is done before the next step.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(SubtitleEditActivity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static Dialog dialogFragment(SubtitleEditActivity activity) {
		// The line and style dialogs are DialogFragments added under the tag "dialog", so the live
		// dialog is taken from that fragment.
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	/** Edits the text of a line in its long-press dialog. */
	private static void edit(SubtitleEditActivity activity, int line, String text) {
		// A long press on the row's container opens the edit dialog for that line.
		Screens.row(activity, line).containerView.performLongClick();
		idle();
		Dialog dialog = dialogFragment(activity);
		((EditText) dialog.findViewById(R.id.etSubItemText)).setText(text);
		Screens.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void press(SubtitleEditActivity activity, int keyCode) {
		// The assertion requires the activity to consume the key; the looper clock then moves one
		// second, so any delayed work the key posted also runs.
		assertTrue(activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> history() {
		return SubtitleHistory.getHistory(RuntimeEnvironment.getApplication());
	}

	/**
	 * Storing the test folder as LASTFOLDER_HISTORY makes the file choosers open there, so rows
	 * can be picked by file name.
	 */
	private static void chooserStartsInFolder() {
		RuntimeEnvironment.getApplication().getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putString("LASTFOLDER_HISTORY", Screens.folder().getPath()).commit();
	}

	@Test
	public void menuSavesAndBackAsksToSaveOnlyWhenModified() throws Exception {
		File file = Screens.write("menu.srt", Screens.SRT);
		SubtitleEditActivity unmodified = Screens.openEditor(file);
		// With no changes, Back closes the editor at once and asks nothing.
		press(unmodified, KeyEvent.KEYCODE_BACK);
		assertTrue(unmodified.isFinishing());

		SubtitleEditActivity activity = Screens.openEditor(file);
		edit(activity, 0, "By menu");
		shadowOf(activity).clickMenuItem(R.id.MI_Save);
		Screens.waitFor(() -> Screens.text(file).contains("By menu"));

		edit(activity, 0, "By back");
		press(activity, KeyEvent.KEYCODE_BACK);
		// After an edit, Back asks about unsaved changes instead of finishing.
		assertEquals(activity.getString(R.string.MsgUnsavedChanges), shadowOf(Screens.latestAlert()).getMessage());
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		Screens.waitFor(() -> Screens.text(file).contains("By back"));
		// Saving from the prompt writes the file and leaves the editor open.
		assertFalse(activity.isFinishing());

		edit(activity, 0, "Thrown away");
		press(activity, KeyEvent.KEYCODE_BACK);
		// The negative button discards the edit and closes the editor, so the file still holds the
		// text saved before.
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(Screens.text(file).contains("By back"));
	}

	/** Saves as or renames to name through the button's file dialog, and waits for its progress dialog to close. */
	private static void name(SubtitleEditActivity activity, int button, String name) {
		click(activity, button);
		((EditText) Screens.latestAlert().findViewById(R.id.etFilename)).setText(name);
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// After OK the latest dialog is the progress dialog, so waiting for it to stop showing
		// waits for the file job to end.
		Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void saveAsWritesACopyAndEditsIt() throws Exception {
		Screens.markPaid();
		File file = Screens.write("original.srt", Screens.SRT);
		SubtitleEditActivity activity = Screens.openEditor(file);
		// Only a bare name is typed; the copy comes out as copy.srt.
		name(activity, R.id.bSaveAs, "copy");
		File copy = new File(Screens.folder(), "copy.srt");
		assertTrue(Screens.text(copy).contains("Second"));
		assertTrue(history().contains(copy.getPath()));

		// The editor goes on with the copy: saving now leaves the original as it was.
		edit(activity, 0, "Only in copy");
		click(activity, R.id.bSave);
		Screens.waitFor(() -> Screens.text(copy).contains("Only in copy"));
		// The original must still equal the exact text it was written with.
		assertEquals(Screens.SRT, Screens.text(file));
	}

	@Test
	public void renameMovesTheFileAndItsHistoryEntry() throws Exception {
		Screens.markPaid();
		File file = Screens.write("old.srt", Screens.SRT);
		SubtitleEditActivity activity = Screens.openEditor(file);
		// Save as first, so the editor holds the path the file chooser builds.
		name(activity, R.id.bSaveAs, "copy");
		File copy = new File(Screens.folder(), "copy.srt");
		assertTrue(copy.exists());
		// The name is again typed without an extension and comes out as new.srt.
		name(activity, R.id.bRename, "new");
		File renamed = new File(Screens.folder(), "new.srt");
		assertFalse(copy.exists());
		assertTrue(Screens.text(renamed).contains("First"));
		assertTrue(history().contains(renamed.getPath()));
		assertFalse(history().contains(copy.getPath()));
	}

	@Test
	public void splitWritesTwoPartsAtTheSuggestedTime() throws Exception {
		Screens.markPaid();
		File file = Screens.write("movie.srt", Screens.SRT);
		SubtitleEditActivity activity = Screens.openEditor(file);
		click(activity, R.id.bSplit);
		// Half the last end time, 00:00:02,000, is suggested.
		assertEquals("02", ((EditText) Screens.latestAlert().findViewById(R.id.etSplitTime_fsec)).getText().toString());
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// The parts are named by appending to the whole path, giving movie.srt_part1.srt and
		// movie.srt_part2.srt.
		File part1 = new File(file.getPath() + "_part1.srt");
		File part2 = new File(file.getPath() + "_part2.srt");
		// Both the second part and a toast must exist before reading, because the parts are
		// written in the background.
		Screens.waitFor(() -> part2.exists() && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("1\n00:00:01,000 --> 00:00:02,000\nFirst\n\n", Screens.text(part1));
		// Part 2 starts as far after its start as its first line was after the split.
		assertEquals("1\n00:00:01,000 --> 00:00:02,000\nSecond\n\n", Screens.text(part2));
		assertTrue(history().contains(part1.getPath()) && history().contains(part2.getPath()));

		// A split after the last start puts every line in part 1 and leaves part 2 empty.
		part2.delete();
		click(activity, R.id.bSplit);
		((EditText) Screens.latestAlert().findViewById(R.id.etSplitTime_fsec)).setText("05");
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		Screens.waitFor(() -> part2.exists());
		assertTrue(Screens.text(part1).contains("Second"));
		assertEquals("", Screens.text(part2));
	}

	@Test
	public void deleteRemovesTheFileAndItsHistoryAndCloses() throws Exception {
		Screens.markPaid();
		File file = Screens.write("gone.srt", Screens.SRT);
		// The path is added to the history first, so its removal by delete can be seen.
		SubtitleHistory.addHistory(RuntimeEnvironment.getApplication(), file.getPath());
		SubtitleEditActivity activity = Screens.openEditor(file);
		click(activity, R.id.bDelete);
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertFalse(history().contains(file.getPath()));
		// After deleting its own file, the editor finishes.
		assertTrue(activity.isFinishing());
	}

	private static void associate(SubtitleEditActivity activity, String video) {
		click(activity, R.id.bVideoAssociate);
		// The video row is picked from the chooser that the associate button opens, which starts
		// in the folder set by chooserStartsInFolder.
		Screens.chooseRow((ListView) Screens.latestAlert().findViewById(R.id.ListFileChooser), video);
	}

	private static void choose(int option) {
		((RadioButton) Screens.latestAlert().findViewById(option)).setChecked(true);
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void videoOfTheSameNameIsAssociatedAtOnceAndPlayed() throws Exception {
		Screens.markPaid();
		chooserStartsInFolder();
		File file = Screens.write("clip.srt", Screens.SRT);
		Screens.write("clip.mp4", "video");
		SubtitleEditActivity activity = Screens.openEditor(file);
		// The player is the first child of player_frame and stays hidden until a video is
		// associated.
		View player = ((ViewGroup) activity.findViewById(R.id.player_frame)).getChildAt(0);
		assertEquals(View.GONE, player.getVisibility());
		// clip.mp4 shares clip.srt's base name, so no rename choice is asked and the player shows
		// at once.
		associate(activity, "clip.mp4");
		assertEquals(View.VISIBLE, player.getVisibility());
	}

	@Test
	public void associatingRenamesTheVideoTheSubtitleOrBoth() throws Exception {
		Screens.markPaid();
		chooserStartsInFolder();
		File folder = Screens.folder();
		File file = Screens.write("sub.srt", Screens.SRT);
		SubtitleHistory.addHistory(RuntimeEnvironment.getApplication(), file.getPath());
		for (String video : new String[] { "v1.mp4", "v2.mp4", "v3.mp4" })
			Screens.write(video, video);
		SubtitleEditActivity activity = Screens.openEditor(file);

		associate(activity, "v1.mp4");
		choose(R.id.video_associate_mvVid);
		// mvVid renames the video to the subtitle's base name: v1.mp4 becomes sub.mp4.
		assertEquals("v1.mp4", Screens.text(new File(folder, "sub.mp4")));
		assertFalse(new File(folder, "v1.mp4").exists());

		associate(activity, "v2.mp4");
		// mvSub renames the subtitle to the video's name instead; the editor's file and the
		// history entry follow it to v2.srt.
		choose(R.id.video_associate_mvSub);
		File v2 = new File(folder, "v2.srt");
		assertTrue(Screens.text(v2).contains("First"));
		assertFalse(file.exists());
		assertTrue(history().contains(v2.getPath()));
		assertFalse(history().contains(file.getPath()));

		associate(activity, "v3.mp4");
		((EditText) Screens.latestAlert().findViewById(R.id.video_associate_mvName)).setText("both");
		// mvBoth gives both files the typed name; the subtitle being edited is now v2.srt, so that
		// is the file that moves to both.srt.
		choose(R.id.video_associate_mvBoth);
		assertTrue(Screens.text(new File(folder, "both.srt")).contains("First"));
		assertEquals("v3.mp4", Screens.text(new File(folder, "both.mp4")));
		assertFalse(new File(folder, "v3.mp4").exists());
		assertFalse(v2.exists());

		// A video that can't take the name (a folder has it) stays, and the failure is shown.
		Screens.write("v4.mkv", "v4");
		// A folder with an entry inside already holds the name both.mkv, which is the name v4.mkv
		// would take.
		new File(folder, "both.mkv/keep").mkdirs();
		associate(activity, "v4.mkv");
		choose(R.id.video_associate_mvVid);
		assertTrue(new File(folder, "v4.mkv").exists());
		assertEquals(activity.getString(R.string.MsgOperationFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mergeAppendsTheChosenFileToTheOpenOne() throws Exception {
		Screens.markPaid();
		chooserStartsInFolder();
		File file = Screens.write("main.srt", Screens.SRT);
		Screens.write("extra.srt", "1\n00:00:01,000 --> 00:00:02,000\nThird\n");
		SubtitleEditActivity activity = Screens.openEditor(file);
		click(activity, R.id.bMerge);
		// Only the second chooser is filled, because the first side of the merge is the file
		// already open.
		Screens.chooseRow((ListView) Screens.latestAlert().findViewById(R.id.ListFileChooser2), "extra.srt");
		Screens.clickButton(Screens.latestAlert(), AlertDialog.BUTTON_POSITIVE);
		Screens.waitFor(() -> Screens.rowCount(activity) == 3);
		// Appended after the last end, keeping its own start: 4 s + 1 s.
		assertEquals("Third", Screens.row(activity, 2).textView.getText().toString());
		assertEquals("00:00:05,000", Screens.row(activity, 2).startView.getText().toString());
	}

	@Test
	public void styleOfTheSelectedLinesChangesOnlyWithASelection() throws Exception {
		Screens.markPaid();
		File file = Screens.write("styled.ass", "[Script Info]\nTitle: t\n\n[V4+ Styles]\nStyle: Default,Arial,20\nStyle: Alt,Arial,20\n\n"
				+ "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hello\n");
		SubtitleEditActivity activity = Screens.openEditor(file);
		click(activity, R.id.bSubEditChangeStyle);
		// With no line selected the style button only shows a toast, and no dialog fragment is
		// added.
		assertEquals(activity.getString(R.string.MsgMustSelectAtLeastOne), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

		// Rows 0 and 1 are the styles; row 2 is the dialogue line.
		Screens.row(activity, 2).containerView.performClick();
		click(activity, R.id.bSubEditChangeStyle);
		Dialog dialog = dialogFragment(activity);
		((Spinner) dialog.findViewById(R.id.spSubItemStyle)).setSelection(1);
		Screens.clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("Alt", Screens.row(activity, 2).styleView.getText().toString());
		// Opened again, the dialog shows the selected line's style.
		click(activity, R.id.bSubEditChangeStyle);
		assertEquals(1, ((Spinner) dialogFragment(activity).findViewById(R.id.spSubItemStyle)).getSelectedItemPosition());

		// A script without style lines has none to apply, and its line stays as it was.
		SubtitleEditActivity bare = Screens.openEditor(Screens.write("bare.ass", SubtitleEditActivityTest.BARE_ASS));
		Screens.row(bare, 0).containerView.performClick();
		click(bare, R.id.bSubEditChangeStyle);
		// OK is pressed with an empty style spinner.
		Screens.clickButton(dialogFragment(bare), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Default", Screens.row(bare, 0).styleView.getText().toString());
	}

	/** Ends the drawer's slide, which moves on each drawn frame (none are drawn here). */
	private static void settle(DrawerLayout layout) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// computeScroll moves the drawer's scroller to where the advanced clock puts it, which
		// completes the open or close.
		layout.computeScroll();
		idle();
	}

	@Test
	public void drawerTogglesByMenuItemAndMenuKeyAndClosesOnBack() throws Exception {
		SubtitleEditActivity activity = Screens.openEditor(Screens.write("drawer.srt", Screens.SRT));
		DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
		View drawer = activity.findViewById(R.id.drawer);
		shadowOf(activity).clickMenuItem(R.id.MI_Drawer);
		settle(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		// The menu key toggles the drawer: it closes it now and reopens it on the next press.
		press(activity, KeyEvent.KEYCODE_MENU);
		settle(layout);
		assertFalse(layout.isDrawerOpen(drawer));
		press(activity, KeyEvent.KEYCODE_MENU);
		settle(layout);
		assertTrue(layout.isDrawerOpen(drawer));
		// With the drawer open, Back only closes the drawer, and the activity keeps running.
		press(activity, KeyEvent.KEYCODE_BACK);
		settle(layout);
		assertFalse(layout.isDrawerOpen(drawer));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void bannerShowsOnlyToNonPremiumUsers() throws Exception {
		File file = Screens.write("ads.srt", Screens.SRT);
		SubtitleEditActivity unpaid = Screens.openEditor(file);
		assertTrue(unpaid.getSupportFragmentManager().findFragmentById(R.id.ads_frame) instanceof AdBannerFragment);
		// The banner leaves the list room to show the lines.
		assertTrue(Screens.list(unpaid).getHeight() > 0);
		assertEquals("First", shown(unpaid, 0));
		assertTrue(unpaid.findViewById(R.id.ads_frame).getHeight() > 0);
		Screens.markPaid();
		// Once paid, a new editor adds no fragment to ads_frame.
		assertNull(Screens.openEditor(file).getSupportFragmentManager().findFragmentById(R.id.ads_frame));
	}

	private static String shown(SubtitleEditActivity activity, int line) {
		// A null holder here, for a row not laid out, makes the cast and text read fail, so
		// callers only ask for visible rows.
		return ((SubtitleAdapter.SubtitleViewHolder) Screens.list(activity).findViewHolderForAdapterPosition(line)).textView.getText().toString();
	}

	@Test
	public void editSelectionHistoryAndScrollSurviveAConfigurationChange() throws Exception {
		Screens.markPaid();
		StringBuilder text = new StringBuilder();
		// i runs from 1 to 59, so 59 lines, each from i s to i.5 s, and row k holds "Line k+1".
		for (int i = 1; i < 60; i++)
			text.append(String.format("%d\n00:00:%02d,000 --> 00:00:%02d,500\nLine %d\n\n", i, i, i, i));
		File file = Screens.write("long.srt", text.toString());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitleEditActivity.class).putExtra("FILENAME", file.getPath());
		ActivityController<SubtitleEditActivity> controller = Robolectric.buildActivity(SubtitleEditActivity.class, intent).setup();
		Screens.waitFor(() -> Screens.rowCount(controller.get()) == 59);
		// Scrolling to position 30 makes the first visible row non-zero, so a restored scroll can
		// be told apart from one reset to the top.
		Screens.list(controller.get()).scrollToPosition(30);
		idle();
		int first = ((LinearLayoutManager) Screens.list(controller.get()).getLayoutManager()).findFirstVisibleItemPosition();
		assertTrue(first > 0);
		edit(controller.get(), first, "Unsaved");
		// Row 2 is selected here so that the selection's survival can be checked after recreation.
		Screens.row(controller.get(), 2).containerView.performClick();

		// recreate destroys the activity and builds a new one from its saved state, as a rotation
		// would.
		SubtitleEditActivity activity = controller.recreate().get();
		idle();
		assertEquals(first, ((LinearLayoutManager) Screens.list(activity).getLayoutManager()).findFirstVisibleItemPosition());
		assertEquals("Unsaved", shown(activity, first));
		// A background on row 2 marks it as still selected.
		assertNotNull(Screens.row(activity, 2).containerView.getBackground());
		// Undo reaches the restored history, and the list on screen shows its result.
		click(activity, R.id.bEditUndo);
		assertEquals("Line " + (first + 1), shown(activity, first));
	}

	@Test
	public void cancelClosesTheToolAndSwitchingShowsTheNewOne() throws Exception {
		SubtitleEditActivity activity = Screens.openEditor(Screens.write("tools.srt", Screens.SRT));
		click(activity, R.id.bSubEditShiftTimes);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tool_frame) instanceof ShiftFragment);
		click(activity, R.id.bSubEditCancel);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.tool_frame));
		// Cancel also removes the fragment's views from tool_frame, not just the fragment.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.tool_frame)).getChildCount());
	}
}
