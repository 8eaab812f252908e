/*
 * Two battery helpers. The first runs only on API 23 and later, and only when this package is not
 * yet exempt from battery optimization. It asks the user through a two-choice dialog whether to
 * open the system screen that grants the exemption. The second reads the last battery-changed
 * broadcast and returns the charge as a fraction of its scale.
 */
package com.syvotec.wozhuan3.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.lanrensms.app.R;
import com.lanrensms.base.util.ChoiceDialog;

public class BatteryUtil {


    public static void requestBatteryOptimizationExemption(final Activity context) {
        // Battery optimization and isIgnoringBatteryOptimizations exist from API 23 on, so on
        // older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            try {

                final String packageName = context.getPackageName();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // The dialog appears only while the package is still optimized, so calling this
                // again after the exemption is granted shows nothing.
                if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                    ChoiceDialog.show(context, R.string.confirm_title, R.string.confirm_check_battery_optimize, new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onChoice(int which) {
                            // Choice 0 is the accepting button. Any other choice closes the dialog
                            // without opening settings.
                            if (which == 0) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                // The request screen reads the "package:" URI to know which app to
                                // exempt.
                                intent.setData(Uri.parse("package:" + packageName));

                                try {
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // 无法打开设置界面时的处理
                                }
                            }
                        }
                    });
                }
            } catch (Exception ee) {

            }
        }

    }

    public static double getBatteryLevel(Context context) {
        // 获取电池状态
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The intent came from registerReceiver with a null receiver, which returns the last
        // sticky ACTION_BATTERY_CHANGED intent without registering anything. A value of -1 marks a
        // missing extra.
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // 计算电量比例
        if (level >= 0 && scale > 0) {
            // Scale is held as a double, so this is not integer division. For example, level 57 on
            // scale 100 gives 0.57.
            return level / scale;
        } else {
            // -1.0 signals that the level or scale was unavailable, so callers must check for a
            // negative value before showing a percentage.
            return -1.0;
        }
    }

}
