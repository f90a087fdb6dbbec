/*
 * Keeps favorite folder paths in one shared preference string, each entry followed by a semicolon,
 * newest first.
 */
package com.b.a.filechooser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class FavoriteFolders {
	private final static String SEPARATOR = ";";
	
	public static ArrayList<String> getFavorites(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String favorites = preferences.getString("FOLDER_FAVORITE", "");
		ArrayList<String> list = new ArrayList<String>();
		// Splitting drops empty pieces, so an unset value "" gives an empty list.
		for (String folder : favorites.split(SEPARATOR)) {
			if(!folder.equals("")) {
				list.add(folder);
			}
		}
		return list;
	}
	
	public static void addFavorite(Context context, String item) {
		SharedPreferences preferences = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String favorites = preferences.getString("FOLDER_FAVORITE", "");
		// Duplicates are detected by comparing against the parsed list rather than the raw string.
		if(!getFavorites(context).contains(item)) {
			SharedPreferences.Editor editor = preferences.edit();
			// Prepends, so adding "c" to "a;b;" stores "c;a;b;".
			favorites = item + SEPARATOR + favorites;
			editor.putString("FOLDER_FAVORITE", favorites);
			editor.apply();
		}
	}

	public static void removeFavorite(Context context, String item) {
		SharedPreferences preferences = context.getSharedPreferences("GENERAL_PREFERENCES", Context.MODE_PRIVATE);
		String favorites = preferences.getString("FOLDER_FAVORITE", "");
		if(favorites.contains(item)) {
			SharedPreferences.Editor editor = preferences.edit();
			// A leading separator lets the first entry match too: removing "a" from "a;b;" gives
			// ";a;b;", then ";b;", then "b;".
			favorites = (SEPARATOR + favorites).replace(SEPARATOR+item+SEPARATOR, SEPARATOR).substring(1);
			editor.putString("FOLDER_FAVORITE", favorites);
			editor.apply();
		}
	}

}
