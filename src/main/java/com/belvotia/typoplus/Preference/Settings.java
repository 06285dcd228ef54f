/*
 * Stores the shape and pattern lock flags in the app's default SharedPreferences, behind one
 * instance built from the first context passed in.
 */
package com.belvotia.typoplus.Preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Settings {
	private static Settings store;
	private SharedPreferences pref;

	private String IS_SHAPE_LOCKED = "is_shape_locked";
	private String IS_PATTERN_LOCKED = "is_pattern_locked";

	public static Settings getInstance(Context context) {
		if (store == null) {
			store = new Settings(context);
		}
		return store;
	}

	private Settings(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);

	}

	/**
	 * commit writes the change to disk at once and blocks until it is done.
	 */
	public void setIS_SHAPE_LOCKED(boolean value) {
		pref.edit().putBoolean(IS_SHAPE_LOCKED, value).commit();
	}

	public boolean getIS_SHAPE_LOCKED() {
		// Reads true when the flag has never been stored, so shapes start locked.
		return pref.getBoolean(IS_SHAPE_LOCKED, true);
	}

	public void setIS_PATTERN_LOCKED(boolean value) {
		pref.edit().putBoolean(IS_PATTERN_LOCKED, value).commit();
	}

	public boolean getIS_PATTERN_LOCKED() {
		return pref.getBoolean(IS_PATTERN_LOCKED, true);
	}

}
