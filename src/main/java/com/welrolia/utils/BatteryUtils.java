/*
 * Reads the battery level from the sticky battery-changed broadcast, which registering a null
 * receiver returns without subscribing to anything.
 */
package com.welrolia.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    /** Battery level in percent, or -1 when the system gives none. */
    public static int getBatteryPercentage(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scales the level to percent with integer division; for example, level 45 of scale 50
        // gives 90.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }
}
