/*
 * Restarts the SDK's ad services after boot and shows a popup ad when the user unlocks the device.
 * On ACTION_BOOT_COMPLETED, three independent checks run, one per service. Each starts its service
 * only if it is not running and its own preference file holds consent true, stop false and
 * component enabled true. On ACTION_USER_PRESENT, the popup branch reads its rate, reload flag,
 * URL and type from popupad_startdata preferences filled elsewhere.
 */
package quabevik.ad.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/***
 * Quabevik sdk receiver
 */

public class QuabevikSDKReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			// The running check comes first so a live service is not started again; missing
			// preference keys read as false and block the start.
			if(!Util.getRunningService(context, QuabevikSDKService.class)) {
				if(CommonSharedPreferences.getPreferencesBooleanData(context, QuabevikSDKStart.ASS_SETTING_NAME, "Quabevik_agree_ad", false) && 
				   !CommonSharedPreferences.getPreferencesBooleanData(context, QuabevikSDKStart.ASS_SETTING_NAME, "Quabevik_stop", false) &&
				   CommonSharedPreferences.getPreferencesBooleanData(context, "quabevik", "component_enabled_adsdk", false)){
					context.startService(new Intent(context, QuabevikSDKService.class));
				}
			}
		}

		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			if(!Util.getRunningService(context, BcrossAdService.class)) {
				if(CommonSharedPreferences.getPreferencesBooleanData(context, "bcrossad", "bcrossad_agree_ad", false) &&
				   !CommonSharedPreferences.getPreferencesBooleanData(context, "bcrossad", "bcrossad_stop", false) &&
				   CommonSharedPreferences.getPreferencesBooleanData(context, "bcrossad", "component_enabled_adsdk", false)){
					// Unlike the other two services, this one also needs checkPermissionSetting to
					// pass.
					if(BcrossAdInfomation.checkPermissionSetting(context)){
						context.startService(new Intent(context, BcrossAdService.class));
					}
				}
			}
		}

		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			if(!Util.getRunningService(context, PopupAdService.class)){
				if(CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "popup_agree_ad", false) &&
					!CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "popupad_stop", false) &&
					CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "component_enabled_adsdk", false)){
					context.startService(new Intent(context, PopupAdService.class));
				}
			}
		}
		else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
			// The unlock branch requires the popup service to be already running, the inverse of
			// the boot check.
			if(Util.getRunningService(context, PopupAdService.class)){
				if (CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "popup_agree_ad", false) &&
					!CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "popupad_stop", false) &&
					CommonSharedPreferences.getPreferencesBooleanData(context, "popupad", "component_enabled_adsdk", false)) {

					String show_rate = CommonSharedPreferences.getPreferencesStringData(context, "popupad_startdata", "show_rate");
					// An empty show_rate means no rate has been stored yet, so no ad is shown.
					if(!show_rate.isEmpty()){
						int nRate = Integer.parseInt(show_rate);
						// nRandom is 0 to 99, so with show_rate "30" the ad passes for the 30
						// values 0 to 29; a rate of 100 or more always passes and 0 or less never
						// does.
						int nRandom = (int)(Math.random() * 100);
						boolean bAdReloadTime = CommonSharedPreferences.getPreferencesBooleanData(context, "popupad_startdata", "ad_reload_time_ok", false);

						if (nRandom < nRate && bAdReloadTime){
							String strUri = CommonSharedPreferences.getPreferencesStringData(context, "popupad_startdata", "adver_url");
							String strAdType = CommonSharedPreferences.getPreferencesStringData(context, "popupad_startdata", "adver_type");
							// Only the browser and market types open anything; adview or any other
							// type falls through.
							if(!strAdType.isEmpty() && !strUri.isEmpty() && !strAdType.equals("adview")) {
								if(strAdType.equals("browser")){
									Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
									webIntent.addCategory(Intent.CATEGORY_BROWSABLE);
									webIntent.setPackage("com.android.chrome");
									// NEW_TASK is needed because startActivity is called from a
									// receiver context, not an Activity.
									webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(webIntent);
									QuabevikServerData.requestQuabevikServerLogData(context, "view", "5", "browser");

									// Clearing the reload flag makes later unlocks skip the ad
									// until something sets it true again; a new URL is then picked
									// for the next show.
									CommonSharedPreferences.savePreferencesBooleanData(context, "popupad_startdata", "ad_reload_time_ok", false);
									QuabevikServerData.setRandomAdverUrl_PopupAd(context);
								}
								else if(strAdType.equals("market")){
									Intent intentUrl = new Intent(Intent.ACTION_VIEW);
									intentUrl.setData(Uri.parse(strUri));
									intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intentUrl);
									QuabevikServerData.requestQuabevikServerLogData(context, "view", "5", "market");

									CommonSharedPreferences.savePreferencesBooleanData(context, "popupad_startdata", "ad_reload_time_ok", false);
									QuabevikServerData.setRandomAdverUrl_PopupAd(context);
								}
							}
						}
					}
				}
			}
		}
	}
}
