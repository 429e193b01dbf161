/*
 * A started, unbound Service that shows a NewAlertDialog on the application context each time it
 * is started. The dialog's relogin button picks CodeLoginActivity or LoginActivity by the stored
 * click count and starts it in a new task. It then dismisses the dialog and stops the service.
 */
package com.miletra.citybaobase.beautydali.tokeninvalid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

public class WindowDialogService extends Service {

    private TextView mTxt;
    private Button mQuit, mReLogin;
    private NewAlertDialog dialog;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopSelf();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start request builds and shows a new dialog, and the field keeps only the newest
        // one.
        createDialog();
    }

    public void createDialog() {
        // An application context can host this dialog only because NewAlertDialog gives its window
        // the system-alert type.
        dialog = new NewAlertDialog(CityBaoApplication.getContext(), R.style.window_dialog);

        //点击窗口空白区域不消失
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        Window window = dialog.getWindow();
        // The views come from the token_invalid layout set in the NewAlertDialog constructor. This
        // service does not change the message text.
        mTxt = (TextView) window.findViewById(R.id.invalid_message);
        mReLogin = (Button) window.findViewById(R.id.invalid_relogin);
        // Without the button the dialog can only be closed by the Home-key receiver.
        if (mReLogin != null) {
            mReLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickCount = CityBaoApplication.getApplication().getSharedPreferencesUserClickCount();
                    Intent intent = new Intent();
                    // Uses the same threshold as CheckTokenState. For example, 4 clicks opens
                    // CodeLoginActivity and 5 opens LoginActivity.
                    if (clickCount < 5) {
                        intent.setClass(CityBaoApplication.getContext(), CodeLoginActivity.class);
                    } else {
                        intent.setClass(CityBaoApplication.getContext(), LoginActivity.class);
                    }
                    // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                    // Stopping here ends the service once the user has chosen to log in again.
                    stopSelf();
                }
            });
        }
    }
}
