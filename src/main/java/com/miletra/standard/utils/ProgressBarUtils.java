/*
 * Keeps at most one progress dialog per instance, created lazily from the constructor's context,
 * and closes it without failing when it is not showing or its window is gone.
 */
package com.miletra.standard.utils;

import android.content.Context;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.ProgressIndicator.BaseProgressDialog;

/**
 * 网络请求时的加载框：initProgress().show() 显示，hide() 关闭。同一个对象只创建一个对话框。
 */
public class ProgressBarUtils {

    private Context mContext;
    private BaseProgressDialog mDialog;

    public ProgressBarUtils(Context context) {
        mContext = context;
    }

    /**
     * 返回加载框（第一次调用时创建），由调用方 show()
     */
    public BaseProgressDialog initProgress() {
        // Later calls return the same dialog, so show and hide act on one window.
        if (mDialog == null) {
            mDialog = new BaseProgressDialog(mContext, R.style.window_dialog2);
        }
        return mDialog;
    }

    /**
     * 关闭加载框；没有显示或页面已经关闭时什么也不做
     */
    public void hide() {
        if (mDialog == null || !mDialog.isShowing()) {
            return;
        }
        try {
            mDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 页面已经销毁，窗口不在了
        }
    }
}
