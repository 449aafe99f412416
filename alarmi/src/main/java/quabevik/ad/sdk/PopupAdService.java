package quabevik.ad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Quabevik sdk popup ad service: readies the next popup ad for QuabevikSDKReceiver
 */

public class PopupAdService extends Service{

	private static final long CHECK_INTERVAL_MS = 1500;
	private final Handler mHandler = new Handler();

	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			// 새로 받은 팝업 데이터가 있으면 광고를 새로 고른다.
			if (CommonSharedPreferences.getPreferencesBooleanData(getApplicationContext(), "popupad_startdata", "api_upload_start_data", false)) {
				CommonSharedPreferences.savePreferencesBooleanData(getApplicationContext(), "popupad_startdata", "api_upload_start_data", false);
				QuabevikServerData.setRandomAdverUrl_PopupAd(getApplicationContext());
			}

			// 다음 팝업 가능 시간이 지나면 팝업을 허용한다.
			String tsReload = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "popupad_startdata", "ad_reload_time_tsCurrnet");
			if (!tsReload.isEmpty() && Long.parseLong(tsReload) <= System.currentTimeMillis() / 1000) {
				CommonSharedPreferences.savePreferencesBooleanData(getApplicationContext(), "popupad_startdata", "ad_reload_time_ok", true);
			}
			mHandler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler.post(mCheck);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
