/*
 * Shows a 60-second countdown on its resend button. One Timer task ticks every second, posting to
 * the UI thread to show the remaining seconds. At zero it enables the button, switches to the
 * reget_message background and shows the resend label. It sends no request itself, and the click
 * handler it registers has an empty body.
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

public class SendMessage extends Activity implements View.OnClickListener {
	  private Button mReget_password;
    private int time = 60;
    private Timer timer = new Timer();
    TimerTask task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_vercode);
        mReget_password = (Button) findViewById(R.id.reget_password);
        mReget_password.setOnClickListener(this);
        Toast.makeText(getApplicationContext(),"我们已发送一条验证短信到您的手机,请注意查收", Toast.LENGTH_SHORT).show();
        //按钮设置60秒倒计时
        mReget_password.setEnabled(false);
        // Displays time from 60 down to 1; the tick that sees 0 restyles the button, cancels the
        // task and leaves time at -1.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mReget_password.setEnabled(true);
                            mReget_password.setBackgroundResource(R.mipmap.reget_message);
                            mReget_password.setTextColor(Color.parseColor("#FFFFFF"));
                            mReget_password.setTextSize(20);
                            mReget_password.setText("重新发送");
                            task.cancel();
                        } else {
                            mReget_password.setText( time + "秒后重试");
                            mReget_password.setTextColor(Color.parseColor("#FFFFFF"));
                            mReget_password.setTextSize(20);
                        }
                        time--;
                    }
                });
            }
        };
        // Set to 60 again right before scheduling, so the first, immediate tick shows 60.
        time = 60;
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onClick(View view) {
    }
}
