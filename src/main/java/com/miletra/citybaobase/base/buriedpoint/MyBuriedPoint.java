package com.miletra.citybaobase.base.buriedpoint;

import android.content.Context;

import com.miletra.citybaobase.CityBaoApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 埋点: records a named point (a button or screen the user opened) as a Umeng event.
 */
public class MyBuriedPoint {

    public static void setBuriedPoint(String point) {
        Context context = CityBaoApplication.getContext();
        if (context == null || point == null) {
            return;
        }
        MobclickAgent.onEvent(context, point);
    }
}
