/*
 * Every helper here is static and works on the Robolectric application and its main looper.
 * openEditor, clickButton and the row clickers run the looper themselves, while write, list and
 * row only build or read and never wait. Test files land in a subs folder under the application's
 * external files directory, which the chooser tests also browse.
 */
package video.tools.easysubtitles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.billing.inapp.helper.util.BillingHelper;

import video.tools.easysubtitles.editor.SubtitleAdapter;

/**
 * Steps the screen tests share: files on the device, waiting for work the app hands to other
 * threads, dialogs and the paid state.
 */
final class Screens {

	/**
	 * Two blocks at 1–2 s and 3–4 s, ending with one newline after the second text. Tests trim it
	 * or append more blocks to it.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nFirst\n\n2\n00:00:03,000 --> 00:00:04,000\nSecond\n";

	private Screens() {}

	static File folder() {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "subs");
		// Creates the folder on first use; later calls find it already in place.
		dir.mkdirs();
		return dir;
	}

	static File write(String name, String text, String charset) throws IOException {
		File file = new File(folder(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Encodes with the given charset, so tests can produce windows-1251 or UTF-16 files that
		// the editor must decode.
		out.write(text.getBytes(Charset.forName(charset)));
		out.close();
		return file;
	}

	static File write(String name, String text) throws IOException {
		return write(name, text, "UTF-8");
	}

	static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void markPaid() {
		// Owning the product id from the app's resources makes the app treat the user as premium,
		// for example by hiding the premium button.
		BillingHelper.setOwnedForTesting(RuntimeEnvironment.getApplication().getString(R.string.PremiumProductId));
	}

	/** Runs the main looper until done answers true; progress dialogs and network calls post to it. */
	static void waitFor(Callable<Boolean> done) {
		// Gives the condition 15 s; after that the assertion fails with "timed out".
		long deadline = System.currentTimeMillis() + 15000;
		try {
			while (!done.call()) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				shadowOf(Looper.getMainLooper()).idle();
				// The short sleep gives background threads time to post their results between
				// idles.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Only exceptions thrown by done are wrapped here; the timeout's AssertionError is an
			// Error and passes through unchanged.
			throw new AssertionError(e);
		}
		// A final idle runs whatever the last step posted, even when done was true at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SubtitleEditActivity openEditor(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubtitleEditActivity.class).putExtra("FILENAME", file.getPath());
		final SubtitleEditActivity activity = Robolectric.buildActivity(SubtitleEditActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Loading counts as finished once no dialog is showing. This also passes at once
				// when no dialog was ever created.
				return !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			}
		});
		return activity;
	}

	static RecyclerView list(SubtitleEditActivity activity) {
		// Relies on the subtitle list being the first child of content_frame.
		return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
	}

	/** Binds line i the way the list shows it; its containerView takes taps and long presses. */
	static SubtitleAdapter.SubtitleViewHolder row(SubtitleEditActivity activity, int i) {
		RecyclerView list = list(activity);
		SubtitleAdapter adapter = (SubtitleAdapter) list.getAdapter();
		// A fresh holder is created and bound rather than read from the RecyclerView, so any line
		// can be inspected even if it was never laid out.
		SubtitleAdapter.SubtitleViewHolder holder = adapter.createViewHolder(list, 0);
		adapter.bindViewHolder(holder, i);
		return holder;
	}

	static int rowCount(SubtitleEditActivity activity) {
		return list(activity).getAdapter().getItemCount();
	}

	static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void clickButton(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the chooser row whose name is shown as name (a file or a folder). */
	static void chooseRow(ListView list, String name) {
		clickRow(list, name, R.id.fc_filename);
	}

	/** Clicks the star of the chooser row shown as name. */
	static void starRow(ListView list, String name) {
		clickRow(list, name, R.id.fc_fav);
	}

	private static void clickRow(ListView list, String name, int button) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			android.widget.TextView text = (android.widget.TextView) row.findViewById(R.id.fc_filename);
			// The shown name must match exactly, and the first matching row wins.
			if (text.getText().toString().equals(name)) {
				row.findViewById(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no row shows that name.
		throw new AssertionError("no row " + name);
	}
}
