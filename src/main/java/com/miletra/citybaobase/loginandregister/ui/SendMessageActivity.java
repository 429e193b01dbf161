/*
 * Countdown-only screen on the login_sendmessage layout. The resend button starts disabled, and a
 * Timer task updates it once per second on the UI thread with the later_try string. At zero it
 * enables the button, applies the reget_message background and resend string, and cancels the
 * task. It makes no network call, and its registered click handler has no body.
 */
package com.miletra.citybaobase.loginandregister.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.misarix.zaozhuang.R;

import java.util.Timer;
import java.util.TimerTask;

public class SendMessageActivity extends Activity implements View.OnClickListener{
	  private Button mGetCodeB;
    private int mTime = 60;
    private Timer timer = new Timer();
    TimerTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_sendmessage);
        mGetCodeB = (Button) findViewById(R.id.mGetCodeB);
        mGetCodeB.setOnClickListener(this);
        Toast.makeText(getApplicationContext(),"我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        //按钮设置60秒倒计时
        mGetCodeB.setEnabled(false);
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tick that sees 0, about 60 seconds after scheduling, is the last
                        // one; mTime is left at -1. Text colour and size are reapplied on every
                        // tick.
                        if (mTime <= 0) {
                            mGetCodeB.setEnabled(true);
                            mGetCodeB.setBackgroundResource(R.mipmap.reget_message);
                            mGetCodeB.setTextColor(Color.parseColor("#FFFFFF"));
                            mGetCodeB.setTextSize(20);
                            mGetCodeB.setText(getString(R.string.resend));
                            task.cancel();
                        } else {
                            mGetCodeB.setText(getString(R.string.later_try, mTime));
                            mGetCodeB.setTextColor(Color.parseColor("#FFFFFF"));
                            mGetCodeB.setTextSize(20);
                        }
                        mTime--;
                    }
                });
            }
        };
        // Reset to 60 just before the first tick, which runs immediately and shows 60.
        mTime = 60;
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View v) {
    }
}
