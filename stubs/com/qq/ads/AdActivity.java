// Stand-in for the ad SDK's in-app browser AdActivity: an empty activity (nothing starts it in this build).
package com.qq.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
