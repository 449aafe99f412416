package quabevik.ad.sdk;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * Quabevik sdk bcross ad information
 */

public class BcrossAdInfomation {

	// 앞에 있는 앱을 볼 수 있는지: API 21 부터는 사용 정보 접근 권한, 그 아래는 항상 가능
	public static boolean checkPermissionSetting(Context context){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
	}
}
