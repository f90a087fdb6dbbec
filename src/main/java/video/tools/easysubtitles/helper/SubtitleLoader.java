package video.tools.easysubtitles.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.SubtitleEditActivity;
import video.tools.easysubtitles.editor.SubtitleHistory;
import video.tools.easysubtitles.editor.SubtitleObject;

/**
 * Opens subtitle files: editFile hands one to the editor, loadFile reads one in place. The
 * listener hears how it went.
 */
public class SubtitleLoader {
	private Activity activity;
	private LoaderListener listener;
	private SubtitleObject subtitle;
	
	public SubtitleLoader(Activity activity, LoaderListener listener) {
		this.activity = activity;
		this.listener = listener;
	}
	
	/**
	 * Starts the editor on the file and adds it to the history. A file that can't be opened gives
	 * an error toast instead.
	 */
	public void editFile(String path, PremiumManager premiumManager) {
		if(open(path) != null) {
			Intent intent = new Intent(activity, SubtitleEditActivity.class);
			intent.putExtra("FILENAME", path);
			activity.startActivity(intent);
			SubtitleHistory.addHistory(activity, path);
			listener.onFinished();
		}
		else {
			Toast.makeText(activity, activity.getString(R.string.MsgFileErrorLoading), Toast.LENGTH_LONG).show();
			listener.onClosed();
		}
	}
	
	/**
	 * Reads the file on the calling thread, with its lines sorted, then reports onLoaded.
	 */
	public void loadFile(String path) {
		subtitle = open(path);
		if(subtitle == null) {
			listener.onFailed();
			return;
		}
		subtitle.setLines(subtitle.load());
		subtitle.sortLines();
		subtitle.clearModified();
		listener.onLoaded();
	}
	
	public SubtitleObject getSubtitle() {
		return subtitle;
	}
	
	/**
	 * Returns null for a missing file or one whose name SubtitleObject.create does not open. The
	 * name is checked first, because create needs an extension.
	 */
	private SubtitleObject open(String path) {
		if(path == null || !new File(path).isFile()
				|| !FilePatterns.matchesPattern(new File(path).getName(), FilePatterns.getSubtitlePattern()))
			return null;
		return SubtitleObject.create(path, activity);
	}
	
	/**
	 * editFile reports onFinished or onClosed, loadFile reports onLoaded or onFailed. A listener
	 * overrides the ones it needs.
	 */
	public static abstract class LoaderListener {
		public void onFinished() {}
		
		public void onClosed() {}
		
		public void onLoaded() {}
		
		public void onFailed() {}
	}
}
