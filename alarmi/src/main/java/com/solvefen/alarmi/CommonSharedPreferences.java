/*
 * Static helpers that read, write and remove single values in a named SharedPreferences file
 * opened with mode 0 (private), with one reader and one writer per value type, plus a JSON-array
 * encoding for string lists. Every reader returns a fixed default when the key is absent (empty
 * string, 0, false or an empty list), so a caller cannot tell a stored zero or empty value from a
 * missing key. Scalar writers and removers use commit(), which writes to disk before returning,
 * while setStringArrayPref uses apply(), which updates memory at once and writes to disk later.
 */
package com.solvefen.alarmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CommonSharedPreferences {

	// 저장된 String 값 읽기
	public static String getPreferencesStringData(Context context, String strFileName, String strKey) {

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
	    
		// An absent key yields "" rather than null, so callers need no null check.
		return pref.getString(strKey, "");
	}

	
	// 저장된 int 값 읽기
	public static int getPreferencesIntData(Context context, String strFileName, String strKey) {

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
	    
		// getInt throws ClassCastException if the key holds a value of another type, for example a
		// String saved through savePreferencesStringData.
		return pref.getInt(strKey, 0);
	}

	
	// 저장된 boolean 값 읽기
	public static Boolean getPreferencesBooleanData(Context context, String strFileName, String strKey) {

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
	    
		// The primitive result is autoboxed into the Boolean return type.
		return pref.getBoolean(strKey, false);
	}
	
	
	// String 값 저장
	public static void savePreferencesStringData(Context context, String strFileName, String strKey, String strData){
		
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(strKey, strData);
		// The boolean returned by commit() is discarded, so a failed write goes unnoticed here.
		editor.commit();
	}
	
	
	// int 값 저장
	public static void savePreferencesIntData(Context context, String strFileName, String strKey, int nData){
	    
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(strKey, nData);
		editor.commit();
	}
	
	
	// boolean 값 저장
	public static void savePreferencesBooleanData(Context context, String strFileName, String strKey, Boolean bData){

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(strKey, bData);
		editor.commit();
	}
	
	
	// 저장된 데이터 삭제
	public static void removePreferencesData(Context context, String strFileName, String strKey) {
	    
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.remove(strKey);
		editor.commit();
	}
	
	
	// 저장된 데이터 전체 삭제
	public static void removeAllPreferencesData(Context context, String strFileName) {
	    
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		// clear() removes every key in the named file, but the file itself remains.
		editor.clear();
		editor.commit();
	}
	
	
	// 기본 SharedPreferences에서 strFileName 키 삭제
	public static void removePreferencesFile(Context context, String strFileName) {
	    
		// The key removed is named by strFileName and lives in the app's default preferences file;
		// the named file and its contents are left untouched.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());         
		sp.edit().remove(strFileName).commit();         
	}

	
	// ArrayList<String> 값을 SharedPreferences에 저장한다..
	// 값들은 JSON 배열 문자열로 저장하고, 비어 있으면 null을 저장한다..
	public static void setStringArrayPref(Context context, String strFileName, String key, ArrayList<String> values) {
	       SharedPreferences prefs = context.getSharedPreferences(strFileName, 0);
	       SharedPreferences.Editor editor = prefs.edit();
	       JSONArray urls_arry = new JSONArray();
	 
	       for (int i = 0; i < values.size(); i++)
	           urls_arry.put(values.get(i));
	 
	       // For example, ["a","b"] is stored as the text ["a","b"]; an empty list stores null,
	       // which SharedPreferences treats as removing the key, so getStringArrayPref later
	       // returns an empty list.
	       if (!values.isEmpty()) {
	           editor.putString(key, urls_arry.toString());
	       } else {
	           editor.putString(key, null);
	       }
	 
	       // apply() returns before the disk write finishes, unlike the commit() calls elsewhere
	       // in this class.
	       editor.apply();
	}

	
	// ArrayList<String> 값을 SharedPreferences로 부터 읽어와서 리턴한다..
	// String값으로 저장된 JSON 타입으로 저장된 값을 JSONArray로 받고, ArrayList<String>타입으로 파싱해서 읽어온다..
	public static ArrayList<String> getStringArrayPref(Context context, String strFileName, String key) {
	    SharedPreferences prefs = context.getSharedPreferences(strFileName, 0);
	 
	    // A null default marks a missing key, so parsing is skipped and an empty list comes back.
	    String json = prefs.getString(key, null);
	    ArrayList<String> urls = new ArrayList<String>();
	 
	    if (json != null) {
	        try {
	            JSONArray urls_arry = new JSONArray(json);
	            for (int i = 0; i < urls_arry.length(); i++) {
	                // optString returns non-string elements in their string form instead of
	                // throwing.
	                String url = urls_arry.optString(i);
	                urls.add(url);
	            }
	        } catch (JSONException e) {
	            // Only the JSONArray constructor can throw here, so malformed text yields an empty
	            // list.
	            e.printStackTrace();
	        }
	    }
	 
	    return urls;
	}

	// 저장된 long 값 읽기
	public static long getPreferencesLongData(Context context, String strFileName, String strKey) {

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
	    
		return pref.getLong(strKey, 0);
	}


	// long 값 저장
	public static void savePreferencesLongData(Context context, String strFileName, String strKey, long nData){
	    
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(strKey, nData);
		editor.commit();
	}


	// 저장된 float 값 읽기
	public static float getPreferencesFloatData(Context context, String strFileName, String strKey) {

	    SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
	    
		// The int literal 0 is widened to a 0f default.
		return pref.getFloat(strKey, 0);
	}


	// float 값 저장
	public static void savePreferencesFloatData(Context context, String strFileName, String strKey, float nData){
	    
		SharedPreferences pref = context.getSharedPreferences(strFileName, 0);
		SharedPreferences.Editor editor = pref.edit();

		editor.putFloat(strKey, nData);
		editor.commit();
	}

}
