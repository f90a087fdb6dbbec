package video.tools.easysubtitles.editor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * History is one preference string of paths, each followed by ";", with the newest first.
 */
public class SubtitleHistory {
	
	public static ArrayList<String> getHistory(Context context) {
		String history = context.getSharedPreferences(
			"GENERAL_PREFERENCES",
			Context.MODE_PRIVATE
		).getString("SUBTITLE_HISTORY", "");
		ArrayList<String> list = new ArrayList<String>();
		String[] array = history.split(";");
		for(int i = 0; i < array.length; i++) {
			// An empty history splits into a single empty piece, and doubled separators leave
			// empty pieces. Both are skipped here.
			if(!array[i].equals(""))
				list.add(array[i]);
		}
		return list;
	}
	
	public static void addHistory(Context context, String path) {
		SharedPreferences preferences = context.getSharedPreferences(
			"GENERAL_PREFERENCES",
			Context.MODE_PRIVATE
		);
		String history = preferences.getString("SUBTITLE_HISTORY", "");
		// Doubled slashes are collapsed before the duplicate check, so one file is not stored
		// under two spellings.
		path = path.replaceAll("//", "/");
		// Whole entries are compared, so a path that is only part of another entry is added too.
		if((";" + history).indexOf(";" + path + ";") < 0) {
			SharedPreferences.Editor editor = preferences.edit();
			// The new path is prepended, so the list reads newest first.
			editor.putString("SUBTITLE_HISTORY", path + ";" + history);
			editor.commit();
		}
	}
	
	public static void removeHistory(Context context, String path) {
		SharedPreferences preferences = context.getSharedPreferences(
			"GENERAL_PREFERENCES",
			Context.MODE_PRIVATE
		);
		String history = preferences.getString("SUBTITLE_HISTORY", "");
		// Collapsed as addHistory stores it.
		path = path.replaceAll("//", "/");
		if(history.indexOf(path) > -1) {
			SharedPreferences.Editor editor = preferences.edit();
			// The trailing ";" is removed along with the path, so no empty gap is left in the
			// string. Whole entries are matched, so one that ends in the path stays as it is.
			editor.putString("SUBTITLE_HISTORY", (";" + history).replace(";" + path + ";", ";").substring(1));
			editor.commit();
		}
	}
	
	public static void clearHistory(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
			"GENERAL_PREFERENCES",
			Context.MODE_PRIVATE
		).edit();
		editor.putString("SUBTITLE_HISTORY", "");
		editor.commit();
	}
}
