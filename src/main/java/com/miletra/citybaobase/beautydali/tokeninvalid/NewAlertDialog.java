/*
 * A Dialog that shows the token_invalid layout in a system-alert window, so it can appear from a
 * non-activity context such as a Service. The two-argument constructor sizes the window to its
 * content, sets the window type, and registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS. When
 * the broadcast's reason is "homekey", the receiver dismisses the dialog, unregisters itself, and
 * stops WindowDialogService. The protected three-argument constructor skips all of this setup.
 */
package com.miletra.citybaobase.beautydali.tokeninvalid;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.misarix.zaozhuang.R;

public class NewAlertDialog extends Dialog {

    private CloseSystemDialogsReceiver mCloseSystemDialogsReceiver;

    private Window mWindow;

    public NewAlertDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public NewAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.token_invalid);

        mWindow = getWindow();
        if(mWindow!=null){
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // TYPE_SYSTEM_ALERT lets the window show without an activity token, but it needs the
            // overlay (SYSTEM_ALERT_WINDOW) permission.
            mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            IntentFilter intentFilter =
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            mCloseSystemDialogsReceiver = new CloseSystemDialogsReceiver();

            // The receiver is registered only when a window exists, and it stays registered until
            // the Home key case unregisters it.
            mWindow.getContext().registerReceiver(mCloseSystemDialogsReceiver, intentFilter);
        }
    }

    protected NewAlertDialog(@NonNull Context context, boolean cancelable,
                             @Nullable DialogInterface.OnCancelListener cancelListener) {
        // No layout, window type or receiver is set, so this form shows no token message and does
        // not react to the Home key.
        super(context, cancelable, cancelListener);
    }


    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Any other reason, or a missing one, leaves the dialog showing.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    //点击Home键
                    dismiss();
                    mWindow.getContext().unregisterReceiver(mCloseSystemDialogsReceiver);//要取消注册多个启动多个dialog就多个
                    // Also stops the service that hosts this dialog.
                    getContext().stopService(new Intent(getContext(), WindowDialogService.class));
                }
            }
        }
    }


}
