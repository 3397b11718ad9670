// Stand-in for the ad SDK's download AdService: an empty service (nothing starts it in this build).
package com.qq.ads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
