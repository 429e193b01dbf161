package com.miletra.citybaobase.base.BaseActivity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存所有打开着的 BaseActivity，最后打开的在末尾。BaseActivity 在 onCreate 中加入，在 onDestroy 中移除。
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * 关闭所有记录的 Activity 并清空列表
     */
    public static void finishAll() {
        // finish 之后 onDestroy 会从列表中移除自己，所以遍历一份拷贝
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
