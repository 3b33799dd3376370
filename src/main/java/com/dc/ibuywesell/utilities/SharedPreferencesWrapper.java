/*
 * Reads and writes single string, int and long values in one private SharedPreferences file,
 * opened again on every call. Each save commits right away. Each load returns a fixed default when
 * the key is missing.
 */
package com.dc.ibuywesell.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper class for SharedPreferences-related operations. 
 *
 */
public class SharedPreferencesWrapper {

	private static final String PP_SHARED_PREFS = "ibws_shared_prefs";
	
	private SharedPreferencesWrapper(){}
	
	public static void saveString(Context context, String key, String value){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared_pref.edit();
		edit.putString(key, value);
		// commit writes synchronously before returning.
		edit.commit();
	}
	public static String loadString(Context context, String key){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		// Returns "" when the key is missing, so a stored empty string looks the same as no value.
		return shared_pref.getString(key,"");
	}
	
	public static void saveInt(Context context, String key, int value){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared_pref.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public static void saveLong(Context context, String key, long value){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared_pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}
	
	public static int loadInt(Context context, String key){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		// Returns -1 when the key is missing, so a stored -1 cannot be told apart from no value. A
		// key saved with saveLong must be read with loadLong, because SharedPreferences throws
		// ClassCastException when the stored type does not match.
		return shared_pref.getInt(key,-1);
	}
	
	public static long loadLong(Context context, String key){
		SharedPreferences shared_pref = context.getSharedPreferences(PP_SHARED_PREFS, Context.MODE_PRIVATE);
		return shared_pref.getLong(key,-1);
	}

}
