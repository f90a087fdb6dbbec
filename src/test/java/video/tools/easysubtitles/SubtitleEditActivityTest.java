/*
 * Drives the subtitle editor through its views. Each test writes a file and opens it with
 * Screens.openEditor. A drawer button then puts a tool panel in tool_frame, the test types into
 * the panel and applies it, and rows are read back through freshly bound view holders. Premium
 * tools need markPaid first, and the owned product is cleared after each test. Edits the editor
 * finishes later are awaited with waitFor, while direct edits are checked right after the looper
 * is idled.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.billing.inapp.helper.util.BillingHelper;

import video.tools.easysubtitles.fragments.EncodingFragment;
import video.tools.easysubtitles.helper.EncodingList;

@RunWith(RobolectricTestRunner.class)
public class SubtitleEditActivityTest {

	/**
	 * One Default style and one dialogue at 1–2 s. It opens as two rows, and the style rows come
	 * before the dialogue rows.
	 */
	static final String ASS = "[Script Info]\nTitle: t\n\n[V4+ Styles]\nStyle: Default,Arial,20,&H00FFFFFF,&H0000FFFF,&H00000000,&H80000000,0,0,0,0,100,100,0,0,1,2,1,2,10,10,10,1\n\n"
			+ "[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hello\n";
	/**
	 * The same script without a styles section, so the dialogue is the only row.
	 */
	static final String BARE_ASS = "[Script Info]\nTitle: t\n\n[Events]\nDialogue: 0,0:00:01.00,0:00:02.00,Default,,0,0,0,,Hello\n";

	@After
	public void unpaid() {
		BillingHelper.setOwnedForTesting(null);
	}

	@Test
	public void loadsListsAndSavesAnSrtWithoutTrailingBlankLine() throws Exception {
		// trim drops the final newline, so the last block ends without a blank line.
		File file = Screens.write("movie.srt", Screens.SRT.trim());
		SubtitleEditActivity activity = Screens.openEditor(file);
		assertEquals(2, Screens.rowCount(activity));
		assertEquals("Second", Screens.row(activity, 1).textView.getText().toString());

		activity.findViewById(R.id.bSave).performClick();
		// The saved file ends with the block that had no blank line after it.
		Screens.waitFor(() -> Screens.text(file).endsWith("00:00:03,000 --> 00:00:04,000\nSecond\n\n"));
		// A path with no dot is not opened: the editor closes.
		assertTrue(Screens.openEditor(new File("/sdcard/nodot")).isFinishing());
	}

	private static SubtitleEditActivity open(String name, String text) throws Exception {
		return Screens.openEditor(Screens.write(name, text));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the tool panel of a drawer button and returns its view. */
	private static View tool(SubtitleEditActivity activity, int button) {
		activity.findViewById(button).performClick();
		idle();
		// Tool panels sit in tool_frame, so the fragment found there is the one the button just
		// opened.
		return activity.getSupportFragmentManager().findFragmentById(R.id.tool_frame).getView();
	}

	private static void type(View view, int id, String text) {
		((EditText) view.findViewById(id)).setText(text);
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
		idle();
	}

	private static String text(SubtitleEditActivity activity, int line) {
		return Screens.row(activity, line).textView.getText().toString();
	}

	private static String start(SubtitleEditActivity activity, int line) {
		return Screens.row(activity, line).startView.getText().toString();
	}

	private static boolean selected(SubtitleEditActivity activity, int line) {
		// A row counts as selected when its container has a background; an unselected row is
		// expected to have none.
		return Screens.row(activity, line).containerView.getBackground() != null;
	}

	private static void tap(SubtitleEditActivity activity, int line) {
		Screens.row(activity, line).containerView.performClick();
		idle();
	}

	private static AlertDialog longPress(SubtitleEditActivity activity, int line) {
		Screens.row(activity, line).containerView.performLongClick();
		idle();
		return Screens.latestAlert();
	}

	@Test
	public void readsAChosenEncodingAndUtf16ByAutoDetect() throws Exception {
		SubtitleEditActivity activity = Screens.openEditor(Screens.write("cyr.srt", "1\n00:00:01,000 --> 00:00:02,000\nПривет\n", "windows-1251"));
		// Without a chosen encoding, the windows-1251 bytes do not read back as the original
		// Cyrillic text.
		assertNotEquals("Привет", text(activity, 0));
		// The encoding panel is the tool shown at start; picking an encoding reloads the file.
		View panel = activity.getSupportFragmentManager().findFragmentById(R.id.tool_frame).getView();
		((Spinner) panel.findViewById(R.id.spChooseEncoding)).setSelection(EncodingList.getEncodings().indexOf("windows-1251"));
		Screens.waitFor(() -> text(activity, 0).equals("Привет"));

		SubtitleEditActivity wide = Screens.openEditor(Screens.write("wide.srt", "1\n00:00:01,000 --> 00:00:02,000\nÜber\n", "UTF-16"));
		// Java's UTF-16 encoder writes a byte order mark, which auto-detect can read without any
		// choice in the panel.
		assertEquals("Über", text(wide, 0));
	}

	@Test
	public void shiftsAllLinesOrOnlyTheSelected() throws Exception {
		Screens.markPaid();
		SubtitleEditActivity activity = open("shift.srt", Screens.SRT);
		View panel = tool(activity, R.id.bSubEditShiftTimes);
		// With every line in scope, a 2 s shift moves the starts from 1 s to 3 s and from 3 s to 5
		// s.
		type(panel, R.id.etSubEditSync_sec, "2");
		click(panel, R.id.bSubEditApply);
		Screens.waitFor(() -> start(activity, 1).equals("00:00:05,000"));
		assertEquals("00:00:03,000", start(activity, 0));

		tap(activity, 1);
		((Spinner) panel.findViewById(R.id.spEditLineScope)).setSelection(1);
		// Flips the sign, so the next apply subtracts the typed seconds.
		click(panel, R.id.bSubEditPlusMinus);
		type(panel, R.id.etSubEditSync_sec, "3");
		click(panel, R.id.bSubEditApply);
		// The selected line moves back from 5 s to 2 s, before the other line.
		Screens.waitFor(() -> start(activity, 0).equals("00:00:02,000"));
		assertEquals("Second", text(activity, 0));
		assertEquals("00:00:03,000", start(activity, 1));

		// Undo moves the same line back from its new place.
		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		// The undone line is back at 5 s, so it sorts to row 1 again.
		Screens.waitFor(() -> start(activity, 1).equals("00:00:05,000"));
		assertEquals("00:00:03,000", start(activity, 0));
	}

	@Test
	public void addsLinesToSrtAndAssAndAStyleToAss() throws Exception {
		SubtitleEditActivity srt = open("add.srt", Screens.SRT);
		View panel = tool(srt, R.id.bSubEditAddItem);
		type(panel, R.id.etSubItemText, "Third");
		// Only seconds are typed, giving 5–6 s, after the 3 s line, so the new line becomes row 2.
		type(panel, R.id.etSubItem_ssec, "5");
		type(panel, R.id.etSubItem_esec, "6");
		click(panel, R.id.bSubEditApply);
		assertEquals(3, Screens.rowCount(srt));
		assertEquals("Third", text(srt, 2));
		assertEquals("00:00:05,000", start(srt, 2));

		Screens.markPaid();
		SubtitleEditActivity ass = open("add.ass", ASS);
		panel = tool(ass, R.id.bSubEditAddItem);
		type(panel, R.id.etSubItemText, "Later");
		// 10 h 5 s is later than Hello. The line lands last and is saved as 10:00:05.00, as
		// checked below.
		type(panel, R.id.etSubItem_sh, "10");
		type(panel, R.id.etSubItem_ssec, "5");
		click(panel, R.id.bSubEditApply);
		assertEquals("Later", text(ass, 2));
		// The new dialogue takes the script's only style, Default.
		assertEquals("Default", Screens.row(ass, 2).styleView.getText().toString());

		// In style mode the text is a style definition. Style rows show [Style] in the start
		// column and sort before the dialogue, so Big lands at row 1.
		click(panel, R.id.LineTypeStyle);
		type(panel, R.id.etSubItemText, "Big,Arial,40,&H00FFFFFF,&H0000FFFF,&H00000000,&H80000000,0,0,0,0,100,100,0,0,1,2,1,2,10,10,10,1");
		click(panel, R.id.bSubEditApply);
		assertEquals(4, Screens.rowCount(ass));
		assertEquals("[Style]", start(ass, 1));
		assertTrue(text(ass, 1).startsWith("Big,"));

		// Saved, the file keeps its [Script Info] section and reopens with the same lines.
		File file = new File(Screens.folder(), "add.ass");
		ass.findViewById(R.id.bSave).performClick();
		Screens.waitFor(() -> Screens.text(file).contains("Later"));
		assertTrue(Screens.text(file).startsWith("[Script Info]\nTitle: t\n"));
		assertTrue(Screens.text(file).contains(",10:00:05.00,"));
		SubtitleEditActivity reopened = Screens.openEditor(file);
		assertEquals(4, Screens.rowCount(reopened));
		// Every row of the edited script must match the reopened one, in the same order.
		for (int i = 0; i < 4; i++)
			assertEquals(text(ass, i), text(reopened, i));

		// A script without style lines takes a new line with no style.
		SubtitleEditActivity bare = open("bare.ass", BARE_ASS);
		panel = tool(bare, R.id.bSubEditAddItem);
		type(panel, R.id.etSubItemText, "Later");
		type(panel, R.id.etSubItem_ssec, "5");
		click(panel, R.id.bSubEditApply);
		// Hello keeps row 0, and the new line follows at row 1.
		assertEquals("Later", text(bare, 1));
	}

	@Test
	public void smartSyncStretchesTheTimesBetweenTwoNewStarts() throws Exception {
		SubtitleEditActivity activity = open("sync.srt", Screens.SRT);
		View panel = tool(activity, R.id.bSubEditSmartSync);
		// Here the last-start field opens with the seconds of the last line's start, 03.
		assertEquals("03", ((EditText) panel.findViewById(R.id.etSubSmartSync_lsec)).getText().toString());
		type(panel, R.id.etSubSmartSync_fsec, "02");
		type(panel, R.id.etSubSmartSync_lsec, "06");
		click(panel, R.id.bSubEditApply);
		// Starts 1 s and 3 s become 2 s and 6 s: twice the span, so the first line now ends at 4 s.
		Screens.waitFor(() -> start(activity, 1).equals("00:00:06,000"));
		assertEquals("00:00:02,000", start(activity, 0));
		// The new times follow t → 2 + (t − 1) × (6 − 2) / (3 − 1), so the first line's end at 2 s
		// maps to 2 + 1 × 2 = 4 s.
		assertEquals("00:00:04,000", Screens.row(activity, 0).endView.getText().toString());
	}

	@Test
	public void editsALineInThePanelAndTheLongPressDialogAndDeletesFromTheDialog() throws Exception {
		SubtitleEditActivity activity = open("edit.srt", Screens.SRT);
		View panel = tool(activity, R.id.bSubEditModifyLine);
		// With the modify panel open, tapping a row loads that line into the panel's fields.
		tap(activity, 1);
		assertEquals("Second", ((EditText) panel.findViewById(R.id.etSubItemText)).getText().toString());
		type(panel, R.id.etSubItemText, "Panel");
		click(panel, R.id.bSubEditApply);
		assertEquals("Panel", text(activity, 1));

		AlertDialog dialog = longPress(activity, 0);
		((EditText) dialog.findViewById(R.id.etSubItemText)).setText("Dialog");
		Screens.clickButton(dialog, Dialog.BUTTON_POSITIVE);
		assertEquals("Dialog", text(activity, 0));

		// The neutral button of the long-press dialog deletes that line, leaving Panel as the only
		// row.
		Screens.clickButton(longPress(activity, 0), Dialog.BUTTON_NEUTRAL);
		assertEquals(1, Screens.rowCount(activity));
		assertEquals("Panel", text(activity, 0));
	}

	@Test
	public void multiSelectPicksSingleMultipleAndRange() throws Exception {
		Screens.markPaid();
		// Four lines starting at 1, 3, 5 and 7 s.
		SubtitleEditActivity activity = open("multi.srt", Screens.SRT + "\n3\n00:00:05,000 --> 00:00:06,000\nThird\n\n4\n00:00:07,000 --> 00:00:08,000\nFourth\n");
		View panel = tool(activity, R.id.bSubEditMultiSelect);
		tap(activity, 0);
		tap(activity, 2);
		// In the mode active at start, each tap toggles one row on its own, so rows 0 and 2 are
		// selected and row 1 is not.
		assertTrue(selected(activity, 0) && !selected(activity, 1) && selected(activity, 2));

		click(panel, R.id.SelectionTypeRange);
		tap(activity, 3);
		// In range mode the tap on row 3 also fills in row 1, which lies between the earlier
		// picks.
		assertTrue(selected(activity, 1) && selected(activity, 3));

		click(panel, R.id.SelectionTypeSingle);
		// Switching to single mode keeps only row 0 of the earlier selection.
		assertTrue(selected(activity, 0) && !selected(activity, 1) && !selected(activity, 3));
		tap(activity, 2);
		// In single mode a new tap moves the selection instead of adding to it.
		assertTrue(!selected(activity, 0) && selected(activity, 2));

		click(panel, R.id.bMultiSelectReset);
		assertFalse(selected(activity, 2));

		// Deleting several lines removes exactly those.
		click(panel, R.id.SelectionTypeMultiple);
		tap(activity, 1);
		tap(activity, 3);
		activity.findViewById(R.id.bSubEditDeleteLines).performClick();
		idle();
		// The file is still unmodified, so deleting asks for confirmation first.
		Screens.clickButton(Screens.latestAlert(), Dialog.BUTTON_POSITIVE);
		assertEquals(2, Screens.rowCount(activity));
		// Rows 1 and 3 go, so Third moves up to row 1.
		assertEquals("Third", text(activity, 1));
	}

	@Test
	public void searchSelectsTheNextMatchAndWrapsAround() throws Exception {
		Screens.markPaid();
		SubtitleEditActivity activity = open("search.srt", Screens.SRT + "\n3\n00:00:05,000 --> 00:00:06,000\nfirst again\n");
		View panel = tool(activity, R.id.bSubEditSearch);
		// The upper-case query still matches "First" and "first again", so case is ignored.
		type(panel, R.id.eSearch, "FIRST");
		click(panel, R.id.bSubEditApply);
		assertTrue(selected(activity, 0));
		// Each apply moves to the next match, and after the last match it wraps back to row 0.
		click(panel, R.id.bSubEditApply);
		assertTrue(!selected(activity, 0) && selected(activity, 2));
		click(panel, R.id.bSubEditApply);
		assertTrue(selected(activity, 0) && !selected(activity, 2));
	}

	@Test
	public void replacesPlainTextAndRegexAndRefusesAnInvalidRegex() throws Exception {
		Screens.markPaid();
		SubtitleEditActivity activity = open("replace.srt", Screens.SRT.replace("First", "A.b"));
		View panel = tool(activity, R.id.bSubEditReplace);
		type(panel, R.id.eReplace, ".");
		type(panel, R.id.eReplaceBy, "$");
		// In plain mode "." and "$" are literal, so "A.b" becomes "A$b".
		click(panel, R.id.bSubEditApply);
		Screens.waitFor(() -> text(activity, 0).equals("A$b"));

		click(panel, R.id.cbIsRegEx);
		type(panel, R.id.eReplace, "(\\w+)$");
		type(panel, R.id.eReplaceBy, "<$1>");
		// As a regex, (\w+)$ takes the last word of each line and group 1 wraps it: "A$b" becomes
		// "A$<b>" and "Second" becomes "<Second>".
		click(panel, R.id.bSubEditApply);
		Screens.waitFor(() -> text(activity, 1).equals("<Second>"));
		assertEquals("A$<b>", text(activity, 0));

		type(panel, R.id.eReplace, "(");
		click(panel, R.id.bSubEditApply);
		// An unclosed group does not compile, so a toast reports it and no line changes.
		assertEquals(activity.getString(R.string.MsgRegExInvalid), ShadowToast.getTextOfLatestToast());
		assertEquals("<Second>", text(activity, 1));
	}

	@Test
	public void deletesSelectedLinesAfterConfirmingOnlyOnAnUnmodifiedFile() throws Exception {
		SubtitleEditActivity activity = open("delete.srt", Screens.SRT);
		tap(activity, 0);
		activity.findViewById(R.id.bSubEditDeleteLines).performClick();
		idle();
		AlertDialog confirm = Screens.latestAlert();
		// The negative button cancels, and both rows stay.
		Screens.clickButton(confirm, Dialog.BUTTON_NEGATIVE);
		assertEquals(2, Screens.rowCount(activity));

		tap(activity, 0);
		activity.findViewById(R.id.bSubEditDeleteLines).performClick();
		idle();
		Screens.clickButton(Screens.latestAlert(), Dialog.BUTTON_POSITIVE);
		assertEquals("Second", text(activity, 0));

		// Now modified: the next delete needs no confirmation.
		tap(activity, 0);
		activity.findViewById(R.id.bSubEditDeleteLines).performClick();
		idle();
		assertEquals(0, Screens.rowCount(activity));
		// latestAlert is still the earlier confirmation, dismissed by its click, since no new
		// dialog showed.
		assertFalse(Screens.latestAlert().isShowing());
	}

	@Test
	public void undoRevertsTheLatestEditAndRedoReappliesIt() throws Exception {
		Screens.markPaid();
		SubtitleEditActivity activity = open("undo.srt", Screens.SRT);
		View undo = activity.findViewById(R.id.bEditUndoContainer);
		// The undo control stays hidden until the first edit.
		assertEquals(View.GONE, undo.getVisibility());
		// Times typed without padding move the line behind the next one.
		AlertDialog dialog = longPress(activity, 0);
		((EditText) dialog.findViewById(R.id.etSubItemText)).setText("Changed");
		((EditText) dialog.findViewById(R.id.etSubItem_ssec)).setText("5");
		((EditText) dialog.findViewById(R.id.etSubItem_esec)).setText("6");
		Screens.clickButton(dialog, Dialog.BUTTON_POSITIVE);
		// The edited line now starts at 5 s and sorts to row 1.
		assertEquals("Changed", text(activity, 1));
		assertEquals(View.VISIBLE, undo.getVisibility());

		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		// Undo restores both the text and the 1 s start, so the line returns to row 0.
		assertEquals("First", text(activity, 0));
		assertEquals("00:00:01,000", start(activity, 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bEditRedoContainer).getVisibility());
		click(activity.getWindow().getDecorView(), R.id.bEditRedo);
		assertEquals("Changed", text(activity, 1));

		// Two edits undone, then a new one: undo now reverts the new edit and the first one.
		for (String changed : new String[] { "A", "B" }) {
			dialog = longPress(activity, 0);
			((EditText) dialog.findViewById(R.id.etSubItemText)).setText(changed);
			Screens.clickButton(dialog, Dialog.BUTTON_POSITIVE);
		}
		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		// The two undone edits were on Second; this new edit on Changed drops them from redo.
		dialog = longPress(activity, 1);
		((EditText) dialog.findViewById(R.id.etSubItemText)).setText("C");
		Screens.clickButton(dialog, Dialog.BUTTON_POSITIVE);
		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		click(activity.getWindow().getDecorView(), R.id.bEditUndo);
		// The first undo turns C back into Changed, and the second reverts the original edit,
		// giving First at 1 s and then Second.
		assertEquals("First", text(activity, 0));
		assertEquals("Second", text(activity, 1));
	}

	@Test
	public void aPremiumButtonPromptsAnUnpaidUserAndOpensNothing() throws Exception {
		SubtitleEditActivity activity = open("free.srt", Screens.SRT);
		// Search is a premium tool and markPaid is not called here.
		activity.findViewById(R.id.bSubEditSearch).performClick();
		idle();
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.PremiumPurchaseMessage), shadowOf(Screens.latestAlert()).getMessage());
		// The tool frame still holds the encoding panel shown at start.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.tool_frame) instanceof EncodingFragment);
	}
}
