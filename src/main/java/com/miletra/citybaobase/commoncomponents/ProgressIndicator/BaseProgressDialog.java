/*
 * A dialog whose content is base_progress_dialog, in the given theme. Only taps outside it are
 * blocked; the back key can still cancel it.
 */
package com.miletra.citybaobase.commoncomponents.ProgressIndicator;

import android.app.Dialog;
import android.content.Context;

import com.misarix.zaozhuang.R;

/**
 * 加载中对话框：一个转圈的进度条和一行提示文字。theme 一般是 R.style.window_dialog2。
 */
public class BaseProgressDialog extends Dialog {

    public BaseProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.base_progress_dialog);
        // 点空白处不关闭，由调用方 dismiss
        setCanceledOnTouchOutside(false);
    }
}
