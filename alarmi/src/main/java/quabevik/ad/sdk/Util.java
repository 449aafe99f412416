package quabevik.ad.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Quabevik sdk util
 */

public class Util {

	// 서비스가 실행 중인지 확인
	public static boolean getRunningService(Context context, Class<?> serviceClass){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Base64 DEFAULT: the encoder ends its text with a line break
	public static String getBase64encode(String content){
		return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
	}

	public static String getBase64decode(String content){
		return new String(Base64.decode(content, Base64.DEFAULT));
	}

	// AndroidManifest.xml 의 meta-data 값
	public static String getMetaData(Context context, String name){
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// Google advertising id; "" where Google Play services are missing. Call it off the main thread.
	public static String getAdvertisingId(Context context){
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return "";
		}
	}
}
