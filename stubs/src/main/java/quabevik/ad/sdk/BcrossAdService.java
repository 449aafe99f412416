/*
 * Stand-in for the ad SDK's cross-ad service, an ad service that is not rebuilt here: it runs and
 * shows nothing.
 */
package quabevik.ad.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BcrossAdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
