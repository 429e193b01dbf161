/*
 * Lets the user switch shake sound and shake vibration on or off, holding each choice only in
 * which icon of an on/off pair is visible. The pairs are set from the ShakeConfig preferences when
 * the screen opens, flipped by taps, and turned back into 1-on/2-off values by setStatus when the
 * user leaves with the back button or back key; ShakeShowActivity rereads them in onResume.
 * Leaving any other way saves nothing. While alive the screen is registered with the default
 * EventBus and shows each MessageReceiverStateMessage as a toast.
 */
package com.miletra.standard.shakegame.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.myreceiver.bean.MessageReceiverStateMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 摇一摇声音设置
 */

public class ShakeSoundActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.back_btn)
    ImageButton mBackButton;
    @BindView(R.id.rl_switch_sound)
    RelativeLayout mSwitchSoundRL;
    @BindView(R.id.rl_switch_vibrate)
    RelativeLayout mSwitchVibrateRL;
    @BindView(R.id.iv_switch_open_sound)
    ImageView mSwitchOpenSoundIV;
    @BindView(R.id.iv_switch_close_sound)
    ImageView mSwitchCloseSoundIV;
    @BindView(R.id.iv_switch_open_vibrate)
    ImageView mSwitchOpenVibrateIV;
    @BindView(R.id.iv_switch_close_vibrate)
    ImageView mSwitchCloseVibrateIV;
    /**
     * The title id comes from another library's R class, unlike the other views.
     */
    @BindView(com.yongchun.library.R.id.title)
    TextView mTittle;

    int mVoiceRemind;
    int mShakeRemind;
    private Context mContext;
    /**
     * Values as loaded, kept so setStatus writes only when a switch ends up changed.
     */
    int mOldVoiceRemind;
    int mOldShakeRemind;

    @Override
    protected void findView() {
        setContentView(R.layout.shake_settings_layout);
        ButterKnife.bind(this);
        mBackButton.setOnClickListener(this);

        mSwitchSoundRL.setOnClickListener(this);
        mSwitchVibrateRL.setOnClickListener(this);
    }

    /**
     * Visibility of the open icons is the source of truth: a visible open icon means 1, otherwise
     * 2.
     */
    private void setStatus() {
        if (mSwitchOpenSoundIV.getVisibility() == View.VISIBLE) {
            mVoiceRemind = 1;
        } else {
            mVoiceRemind = 2;
        }
        if (mSwitchOpenVibrateIV.getVisibility() == View.VISIBLE) {
            mShakeRemind = 1;
        } else {
            mShakeRemind = 2;
        }
        // Both keys are written when either differs, and commit writes synchronously, so the
        // values are stored before finish. Toggling a switch twice restores the old value and
        // writes nothing.
        if(mOldShakeRemind != mShakeRemind || mOldVoiceRemind != mVoiceRemind){
            SharedPreferences mySharedPreferences = getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE); //实例化SharedPreferences对象
            SharedPreferences.Editor editor = mySharedPreferences.edit();//实例化SharedPreferences.Editor对象
            editor.putInt("voiceRemind", mVoiceRemind);
            editor.putInt("shakeRemind", mShakeRemind);
            editor.commit();
        }
    }

    @Override
    protected void setDate() {
        // Unregistered in onDestroy; EventBus throws on a second register of the same subscriber,
        // so this must run once per instance.
        EventBus.getDefault().register(this);
        mTittle.setText("设置");
        mContext = this;
        initData();
    }

    @Override
    protected void control() {

    }

    private void initData() {
        SharedPreferences sharedPreferences = getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE);
        mVoiceRemind = sharedPreferences.getInt("voiceRemind", 1); // 1开，2关
        mShakeRemind = sharedPreferences.getInt("shakeRemind", 1); // 1开，2关
        mOldVoiceRemind = sharedPreferences.getInt("voiceRemind", 1); // 1开，2关
        mOldShakeRemind = sharedPreferences.getInt("shakeRemind", 1); // 1开，2关
        // Any stored value other than 2, including the default 1, shows the switch as on.
        if (mVoiceRemind == 2) {
            mSwitchOpenSoundIV.setVisibility(View.INVISIBLE);
            mSwitchCloseSoundIV.setVisibility(View.VISIBLE);
        } else {
            mSwitchOpenSoundIV.setVisibility(View.VISIBLE);
            mSwitchCloseSoundIV.setVisibility(View.INVISIBLE);
        }
        if (mShakeRemind == 2) {
            mSwitchOpenVibrateIV.setVisibility(View.INVISIBLE);
            mSwitchCloseVibrateIV.setVisibility(View.VISIBLE);
        } else {
            mSwitchOpenVibrateIV.setVisibility(View.VISIBLE);
            mSwitchCloseVibrateIV.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                setStatus();
                finish();
                break;
            case R.id.rl_switch_sound:
                // Each tap swaps the pair's visibility; nothing is saved until the user leaves.
                if (mSwitchOpenSoundIV.getVisibility() == View.VISIBLE) {
                    mSwitchOpenSoundIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseSoundIV.setVisibility(View.VISIBLE);
                } else {
                    mSwitchOpenSoundIV.setVisibility(View.VISIBLE);
                    mSwitchCloseSoundIV.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_switch_vibrate:
                if (mSwitchOpenVibrateIV.getVisibility() == View.VISIBLE) {
                    mSwitchOpenVibrateIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseVibrateIV.setVisibility(View.VISIBLE);
                } else {
                    mSwitchOpenVibrateIV.setVisibility(View.VISIBLE);
                    mSwitchCloseVibrateIV.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); // 解除注册事件总线的订阅
    }
    /*
       * 收到MessageReceiverStateMessage事件时弹出提示
       */
    @Subscribe
    public void onEventMainThread(MessageReceiverStateMessage event) {
        String msg = "onEventMainThread收到了消息：" + event.getMsg();
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves like the back button; returning true stops the default handling from
        // finishing a second time.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            setStatus();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
