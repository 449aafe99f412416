/*
 * Static helpers that read and write single values in a named SharedPreferences file, which each
 * call looks up through the given Context. Getters return a fixed default when the key is absent:
 * an empty string, 0, or true unless the caller passes its own flag. Scalar setters write with
 * commit, which waits for the write and whose result is ignored. The string-list pair stores the
 * list as one JSON array string and writes it with apply. No state is held between calls, so any
 * mix of calls is allowed.
 */
package quabevik.ad.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

//SAVING PREFERENCES
public class CommonSharedPreferences 
{
	public static String getPreferencesStringData(Context context, String strFileName, String strKey)
	{
		SharedPreferences pref;
		// Mode 0 is the value of Context.MODE_PRIVATE, so this file matches the one opened by the
		// list helpers below.
		pref = context.getSharedPreferences(strFileName, 0);
		// A missing key and a stored empty string both come back as "", so callers cannot tell
		// them apart.
		return pref.getString(strKey, "");
	}
	
	public static int getPreferencesIntData(Context context, String strFileName, String strKey)
	{
		SharedPreferences pref;
		pref = context.getSharedPreferences(strFileName, 0);      
		return pref.getInt(strKey, 0);
	}
	
	public static Boolean getPreferencesBooleanData(Context context, String strFileName, String strKey)
	{
	    SharedPreferences pref;
	    pref = context.getSharedPreferences(strFileName, 0);
	    // An absent key reads as true; use the four-argument overload when a missing value should
	    // mean false.
	    return pref.getBoolean(strKey, true);
	}
	
	/**
	 * Boolean Value Get
	 * @param context
	 * @param strFileName
	 * @param strKey
	 * @return
	 */
	public static Boolean getPreferencesBooleanData(Context context, String strFileName, String strKey, boolean bFlag)
	{
		SharedPreferences pref;
		pref = context.getSharedPreferences(strFileName, 0);
		return pref.getBoolean(strKey, bFlag);
	}
	
	public static void savePreferencesStringData(Context context, String strFileName, String strKey, String strData)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();

		editor.putString(strKey, strData);
		// The write finishes before this method returns; the boolean result of commit is
		// discarded, so a failed write goes unnoticed.
		editor.commit();
	}
	
	public static void savePreferencesIntData(Context context, String strFileName, String strKey, int nData)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();

		editor.putInt(strKey, nData);
		editor.commit();
	}

	public static void savePreferencesBooleanData(Context context, String strFileName, String strKey, Boolean bData)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();

		editor.putBoolean(strKey, bData);
		editor.commit();
	}
	
	public static void removePreferencesData(Context context, String strFileName, String strKey)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();		
		editor.remove(strKey);
		editor.commit();
	}
	
	public static void removeAllPreferencesData(Context context, String strFileName)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();		
		editor.clear();
		editor.commit();
	}
	
	public static void removePreferencesFile(Context context, String strFileName)
	{
	    // Opens the application's default preferences and removes the entry whose key equals
	    // strFileName; the file named by strFileName is not opened here.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	    sp.edit().remove(strFileName).commit();
	}
		
	/**
	 * ArrayList<String> Data Save
	 * @param context
	 * @param strFileName
	 * @param key
	 * @param values
	 */
	public static void setStringArrayPref(Context context, String strFileName, String key, ArrayList<String> values) 
	{
		SharedPreferences prefs = context.getSharedPreferences(strFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray jsonArray = new JSONArray();
		// Elements keep their list order, so ["a", "b"] is stored as the text ["a","b"].
		for (int i = 0; i < values.size(); i++) {
			jsonArray.put(values.get(i));
		}
		if (!values.isEmpty()) {
			editor.putString(key, jsonArray.toString());
		} else {
			// Putting null for a key has the same effect as removing it, so an empty list leaves
			// no entry and reads back as an empty list.
			editor.putString(key, null);
		}
		// Unlike the scalar setters, the write is queued and done in the background, and this
		// method returns before it finishes.
		editor.apply();
	}
	 
	/**
	 * ArrayList<String> Data Get
	 * @param context
	 * @param strFileName
	 * @param key
	 * @return
	 */
	public static ArrayList<String> getStringArrayPref(Context context, String strFileName, String key) 
	{
		SharedPreferences prefs = context.getSharedPreferences(strFileName, Context.MODE_PRIVATE);
		// A null default separates a missing key from a stored value, and a missing key yields an
		// empty list.
		String json = prefs.getString(key, null);
		ArrayList<String> urls = new ArrayList<String>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);
				for (int i = 0; i < a.length(); i++) {
					String url = a.optString(i);
					urls.add(url);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A new list is built on every call, so callers may change it freely.
		return urls;
	}
	
	/**
	 * Long Value Get
	 * @param context
	 * @param strFileName
	 * @param strKey
	 * @return
	 */
	public static long getPreferencesLongData(Context context, String strFileName, String strKey)
	{
		SharedPreferences pref;
		pref = context.getSharedPreferences(strFileName, 0);      
		return pref.getLong(strKey, 0);
	}
	
	/**
	 * Long Value Save
	 * @param context
	 * @param strFileName
	 * @param strKey
	 * @param nData
	 */
	public static void savePreferencesLongData(Context context, String strFileName, String strKey, long nData)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();

		editor.putLong(strKey, nData);
		editor.commit();
	}
	
	/**
	 * float Value Get
	 * @param context
	 * @param strFileName
	 * @param strKey
	 * @return
	 */
	public static float getPreferencesFloatData(Context context, String strFileName, String strKey)
	{
		SharedPreferences pref;
		pref = context.getSharedPreferences(strFileName, 0);      
		return pref.getFloat(strKey, 0);
	}
	
	/**
	 * float Value Save
	 * @param context
	 * @param strFileName
	 * @param strKey
	 * @param nData
	 */
	public static void savePreferencesFloatData(Context context, String strFileName, String strKey, float nData)
	{
		SharedPreferences pref;
		SharedPreferences.Editor editor;

		pref = context.getSharedPreferences(strFileName, 0);
		editor = pref.edit();

		editor.putFloat(strKey, nData);
		editor.commit();
	}
}
