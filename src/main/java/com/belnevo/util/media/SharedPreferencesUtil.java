/*
 * Reads and writes string values in the private preference file "shopmao", storing booleans
 * through their text form.
 */
package com.belnevo.util.media;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings as strings; a boolean is saved as "true" or "false".
 */
public class SharedPreferencesUtil {

	private static final String NAME = "shopmao";
	private SharedPreferences sp;

	public SharedPreferencesUtil(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		// Returns a new wrapper each time; every wrapper reads and writes the same preference
		// file.
		return new SharedPreferencesUtil(context);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit writes at once on the calling thread, and its result is not checked.
		sp.edit().putString(key, value).commit();
	}

	public void setValue(String key, boolean value) {
		// true is stored as "true", so read it back with getValue and compare the text.
		setValue(key, String.valueOf(value));
	}
}
