/*
 * Starts an activity, adding the extras bundle only when one is given. It then replaces the
 * transition with the platform fade in and fade out.
 */
package com.belrero.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtil {

    public static void openActivity(Activity activity, Class<?> cls) {
        openActivity(activity, cls, null);
    }

    public static void openActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // overridePendingTransition has to come right after startActivity to apply to that
        // transition.
        pendingTransition_start(activity);
    }

    /**
     * 打开页面的动画
     */
    public static void pendingTransition_start(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
