/*
 * Persists a string list in the default SharedPreferences. For ["a","b"] under "x" it writes
 * x_size=2, x_0="a" and x_1="b". It reads the list back by the same keys and can remove those
 * keys. It also fires an ACTION_VIEW intent for a URL.
 */
package br.com.galdavio.android.bloqueadorchamadasdroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists of strings kept in the app's SharedPreferences under a key (its size and one entry per
 * index), and opening a page in the browser.
 */
public class Util {

	public static boolean saveArray(List<String> array, String arrayName, Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Saving a shorter list leaves higher-index keys behind. They stay unread because loading
		// stops at the stored size.
		editor.putInt(arrayName + "_size", array.size());
		for (int i = 0; i < array.size(); i++) {
			editor.putString(arrayName + "_" + i, array.get(i));
		}
		// commit() writes synchronously, and its success flag is returned to the caller.
		return editor.commit();
	}

	public static List<String> loadArray(String arrayName, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int size = prefs.getInt(arrayName + "_size", 0);
		List<String> array = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			// A missing indexed entry becomes null instead of being skipped. When no size is
			// stored, the result is an empty list.
			array.add(prefs.getString(arrayName + "_" + i, null));
		}
		return array;
	}

	public static void apagarArray(String arrayName, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The size is read before removing, so every indexed key up to it is removed. Keys past
		// the stored size remain.
		int size = prefs.getInt(arrayName + "_size", 0);
		for (int i = 0; i < size; i++) {
			editor.remove(arrayName + "_" + i);
		}
		editor.remove(arrayName + "_size");
		editor.commit();
	}

	public static void openBrowser(Context context, String url) {
		// If no activity handles the URL, startActivity throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
