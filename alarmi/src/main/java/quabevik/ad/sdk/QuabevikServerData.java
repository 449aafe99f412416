package quabevik.ad.sdk;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quabevik sdk server data
 */

public class QuabevikServerData {

	// 서버 요청 URL: 서버 주소(meta-data quabevik.ad.sdk.SERVER) + 요청 종류 + 앱 패키지
	public static String getQuabevikServerRequestUrl(Context context, String strKind){
		return Util.getMetaData(context, "quabevik.ad.sdk.SERVER") + strKind + "?package=" + context.getPackageName();
	}

	public static void requestQuabevikServerLogData(Context context, String strType, String strAd){
		requestLog(getQuabevikServerRequestUrl(context, "log_") + "&type=" + strType + "&ad=" + strAd);
	}

	public static void requestQuabevikServerLogData(Context context, String strType, String strAd, String strChannel){
		requestLog(getQuabevikServerRequestUrl(context, "log_") + "&type=" + strType + "&ad=" + strAd + "&channel=" + strChannel);
	}

	// 로그 요청은 메인 쓰레드 밖에서 보내고, 응답은 보지 않는다.
	private static void requestLog(final String url){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					Log.i(QuabevikSDKStart.TAG, "LOG : " + url + " " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 팝업 광고 목록(popupad_startdata: api_start_data)에서 하나를 골라 저장하고, 다음 팝업 가능 시간을 정한다.
	public static void setRandomAdverUrl_PopupAd(Context context){
		String readed = CommonSharedPreferences.getPreferencesStringData(context, "popupad_startdata", "api_start_data");
		try {
			JSONObject popup = new JSONObject(readed);
			JSONArray list = popup.getJSONArray("list");
			JSONObject ad = list.getJSONObject((int)(Math.random() * list.length()));
			CommonSharedPreferences.savePreferencesStringData(context, "popupad_startdata", "adver_url", ad.getString("adver_url"));
			CommonSharedPreferences.savePreferencesStringData(context, "popupad_startdata", "adver_type", ad.getString("adver_type"));
			CommonSharedPreferences.savePreferencesStringData(context, "popupad_startdata", "show_rate", ad.getString("show_rate"));

			long tsReload = System.currentTimeMillis() / 1000 + popup.getLong("reload_time");
			CommonSharedPreferences.savePreferencesStringData(context, "popupad_startdata", "ad_reload_time_tsCurrnet", String.valueOf(tsReload));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
