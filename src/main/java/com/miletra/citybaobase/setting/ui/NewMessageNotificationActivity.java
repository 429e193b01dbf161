/*
 * Shows and edits a user's three notification reminder switches: the whole message reminder, sound
 * and vibration, each held as 1 for on and 2 for off. setDate asks the server for the user's
 * settings, and saveStatus caches the reply in the "RemindConfig" preferences. initData then reads
 * that cache back and sets each open/close icon pair. Each tap in onClick flips icons, rebuilds
 * the matching field from the icons' visibility and sends only that setting through
 * sendStatusToServer. setStatus instead derives all three values and posts them together through
 * HttpProxy.
 */
package com.miletra.citybaobase.setting.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.MessageReceiverStateMessage;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.login_new.net.VerificationCodeModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * getStatusFromServer uses netModel, which initNetModel builds from findView, and mContext, which
 * setDate sets, so findView has to have run before setDate.
 */
public class NewMessageNotificationActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Tag for the Log calls in this class.
     */
    String TAG = "NewMessageNotification";
    private TextView mTitle;
    private ImageButton mBackBtn;
    private Context mContext;
    private RelativeLayout mSwitchNotificationRL,mSwitchSoundRL,mSwitchVibrateRL;
    private ImageView mSwitchOpenNotificationIV,mSwitchCloseNotificationIV,mSwitchOpenSoundIV,mSwitchCloseSoundIV,mSwitchOpenVibrateIV,mSwitchCloseVibrateIV;
    /**
     * Current values, 1 meaning on and 2 meaning off, kept in step with the icons by onClick and
     * setStatus.
     */
    int mMessRemind,mVoiceRemind,mShakeRemind;
    /**
     * Cached values read by initData and left unchanged afterwards; setStatus compares against
     * them to decide whether anything needs sending.
     */
    int mOldMessRemind,mOldVoiceRemind,mOldShakeRemind;
    /**
     * Retrofit service created in initNetModel; it is null until findView has run.
     */
    private VerificationCodeModel netModel;
    @Override
    protected void onDestroy() {
        // Pairs with the register call in setDate, so the bus drops its reference to this activity
        // once it is destroyed.
        super.onDestroy();
        Log.v(TAG,"=====>onDestroy<======");
        EventBus.getDefault().unregister(this);
    }
    @Override
    protected void findView() {
        // The layout has to be set first, or the findViewById calls in initView would find no
        // views.
        setContentView(R.layout.new_message);
        initView();
        initNetModel();
    }
    private void initNetModel() {
        // The scalars converter hands each response body over as a plain String, which is why the
        // observers below take Observer<String> and parse JSON themselves; the RxJava adapter
        // makes each service call return an Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(VerificationCodeModel.class);
    }

    @Override
    protected void setDate() {
        // Registered here and unregistered in onDestroy, so events reach onEventMainThread only
        // while the activity exists.
        EventBus.getDefault().register(this);

        // Must be set before getStatusFromServer, which passes it to UserInfoManager.getUser.
        mContext = this;
        getStatusFromServer();

    }

    @Override
    protected void control() {

    }
    private void initView(){
        // The title id comes from the com.yongchun.library R class, not from the app's own R.
        mTitle = (TextView) findViewById(com.yongchun.library.R.id.title);
        mTitle.setText("新消息提醒");
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mSwitchNotificationRL = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        mSwitchSoundRL = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        mSwitchVibrateRL = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        mSwitchOpenNotificationIV = (ImageView) findViewById(R.id.iv_switch_open_notification);
        mSwitchCloseNotificationIV = (ImageView) findViewById(R.id.iv_switch_close_notification);
        mSwitchOpenSoundIV = (ImageView) findViewById(R.id.iv_switch_open_sound);
        mSwitchCloseSoundIV = (ImageView) findViewById(R.id.iv_switch_close_sound);
        mSwitchOpenVibrateIV = (ImageView) findViewById(R.id.iv_switch_open_vibrate);
        mSwitchCloseVibrateIV = (ImageView) findViewById(R.id.iv_switch_close_vibrate);
    }

    private void initData(){

        // A missing key defaults to 1, so a user with no cached settings sees every switch on.
        SharedPreferences sharedPreferences = getSharedPreferences("RemindConfig", Context.MODE_PRIVATE);
        mMessRemind = sharedPreferences.getInt("messRemind", 1);
        mVoiceRemind = sharedPreferences.getInt("voiceRemind",1);
        mShakeRemind = sharedPreferences.getInt("shakeRemind", 1);

        // A second read of the same keys gives the baseline that setStatus compares against.
        mOldMessRemind = sharedPreferences.getInt("messRemind", 1);
        mOldVoiceRemind = sharedPreferences.getInt("voiceRemind",1);
        mOldShakeRemind = sharedPreferences.getInt("shakeRemind", 1);

        //messageRemind
        if (mMessRemind==2){
            mSwitchOpenNotificationIV.setVisibility(View.INVISIBLE);
            mSwitchCloseNotificationIV.setVisibility(View.VISIBLE);
            mSwitchSoundRL.setVisibility(View.GONE);
            mSwitchVibrateRL.setVisibility(View.GONE);
        }else{
            mSwitchOpenNotificationIV.setVisibility(View.VISIBLE);
            mSwitchCloseNotificationIV.setVisibility(View.INVISIBLE);
            mSwitchSoundRL.setVisibility(View.VISIBLE);
            mSwitchVibrateRL.setVisibility(View.VISIBLE);
        }
        // Sound and vibrate icons follow their own cached values whatever mMessRemind is, so the
        // hidden rows keep their state underneath.
        if (mVoiceRemind==2){
            mSwitchOpenSoundIV.setVisibility(View.INVISIBLE);
            mSwitchCloseSoundIV.setVisibility(View.VISIBLE);
        }else {
            mSwitchOpenSoundIV.setVisibility(View.VISIBLE);
            mSwitchCloseSoundIV.setVisibility(View.INVISIBLE);
        }
        if (mShakeRemind==2){
            mSwitchOpenVibrateIV.setVisibility(View.INVISIBLE);
            mSwitchCloseVibrateIV.setVisibility(View.VISIBLE);
        }else {
            mSwitchOpenVibrateIV.setVisibility(View.VISIBLE);
            mSwitchCloseVibrateIV.setVisibility(View.INVISIBLE);
        }
        // The rows get click listeners only here, so they ignore taps until initData runs after
        // the server reply or its error.
        mSwitchNotificationRL.setOnClickListener(this);
        mSwitchSoundRL.setOnClickListener(this);
        mSwitchVibrateRL.setOnClickListener(this);
    }

    /**
     * Rebuilds all three values from the open icons; when the main icon is closed, all three
     * become 2. Example: main open, sound closed and vibrate open give mess 1, voice 2, shake 1.
     * If these equal the snapshot from initData, the activity just finishes. Otherwise they are
     * posted and the activity finishes once the request returns, whatever the outcome.
     */
    public void setStatus(){
        JSONObject json = new JSONObject();
        try {
            if (mSwitchOpenNotificationIV.getVisibility() == View.VISIBLE) {
                mMessRemind = 1;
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
            } else {
                mVoiceRemind = 2;
                mShakeRemind = 2;
                mMessRemind = 2;
            }
            //开始讲状态提交给服务器
            if (mOldMessRemind == mMessRemind && mOldShakeRemind == mShakeRemind && mOldVoiceRemind == mVoiceRemind) {
                finish();
            } else {
                showProgressDialog();
                json.put("userToken", UserInfoManager.getUser(this).getUserToken());
                json.put("messRemind", mMessRemind);
                json.put("voiceRemind", mVoiceRemind);
                json.put("shakeRemind", mShakeRemind);
                // messDetail is always sent as 1, and the cache stores the same constant.
                json.put("messDetail", 1);
                // The whole JSON text is passed through AES.encode, and the encoded string is what
                // gets posted.
                String str = AES.encode(json.toString());
                Log.v(TAG, "加密后==>" + str);
                HttpProxy mHttpProxy = new HttpProxy();
                mHttpProxy.makePost(new NetWorkInterface() {
                    @Override
                    public void success(String body, int action) {
                        hideProgressDialog();
                        Log.v(TAG, "解密前=1111=》" + body);
                        try {
                            JSONObject json = new JSONObject(body);
                            // The cache is updated only when errCode is 0; any other code leaves
                            // the old values in the preferences.
                            if (json.getInt("errCode") == 0) {
                                SharedPreferences mySharedPreferences= getSharedPreferences("RemindConfig",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                editor.putInt("messRemind", mMessRemind);
                                editor.putInt("voiceRemind", mVoiceRemind);
                                editor.putInt("shakeRemind", mShakeRemind);
                                editor.putInt("messDetail", 1);
                                editor.commit();
                                // setDoNotDisturb takes start hour, start minute, end hour and end
                                // minute. Reminder on sets a window from 0:00 to 0:00, which has
                                // no length; reminder off sets 0:00 to 23:59, which covers almost
                                // the whole day. Neither callback acts on the result.
                                if (mMessRemind == 1) {
                                    CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                                    cloudPushService.setDoNotDisturb(0,0
                                            , 0, 0, new CommonCallback() {
                                                @Override
                                                public void onSuccess(String s) {

                                                }

                                                @Override
                                                public void onFailed(String errorCode, String errorMessage) {

                                                }
                                            });

                                } else {
                                    CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
                                    cloudPushService.setDoNotDisturb(0, 0
                                            , 23, 59, new CommonCallback() {
                                                @Override
                                                public void onSuccess(String s) {

                                                }

                                                @Override
                                                public void onFailed(String errorCode, String errorMessage) {

                                                }
                                            });

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on any success callback, including a nonzero errCode or a body
                        // that fails to parse.
                        finish();
                    }

                    @Override
                    public void failed(String error, int action) {
                        hideProgressDialog();
                        Toast.makeText(NewMessageNotificationActivity.this,"状态设置失败",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }, str, "http://api.citybao.example:8060/core/userRemind/setUserRemind", 0);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                // Writes the current fields to the cache without contacting the server. The
                // arguments come in mess, shake, voice order to match saveStatus's parameters.
                saveStatus(mMessRemind,mShakeRemind,mVoiceRemind);
                finish();
                break;
            case R.id.rl_switch_notification:
                // Turning the reminder off only hides the two rows; mVoiceRemind and mShakeRemind
                // keep their values and are not sent.
                if (mSwitchOpenNotificationIV.getVisibility()==View.VISIBLE){
                    mSwitchOpenNotificationIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseNotificationIV.setVisibility(View.VISIBLE);
                    mSwitchSoundRL.setVisibility(View.GONE);
                    mSwitchVibrateRL.setVisibility(View.GONE);
                }else {
                    // Turning the reminder on always shows sound and vibration as on, whatever
                    // they were before.
                    mSwitchOpenNotificationIV.setVisibility(View.VISIBLE);
                    mSwitchCloseNotificationIV.setVisibility(View.INVISIBLE);
                    mSwitchSoundRL.setVisibility(View.VISIBLE);
                    mSwitchVibrateRL.setVisibility(View.VISIBLE);
                    mSwitchOpenVibrateIV.setVisibility(View.VISIBLE);
                    mSwitchCloseVibrateIV.setVisibility(View.INVISIBLE);
                    mSwitchOpenSoundIV.setVisibility(View.VISIBLE);
                    mSwitchCloseSoundIV.setVisibility(View.INVISIBLE);
                    // The fields follow the icons; one that was off is sent as on.
                    if (mVoiceRemind == 2) {
                        mVoiceRemind = 1;
                        sendStatusToServer(1);
                    }
                    if (mShakeRemind == 2) {
                        mShakeRemind = 1;
                        sendStatusToServer(2);
                    }
                }
                // mMessRemind follows the icon just set and is sent, selected by 3 ("mess").
                if (mSwitchOpenNotificationIV.getVisibility()==View.VISIBLE){
                    mMessRemind = 1;
                }else {
                    mMessRemind = 2;
                }
                // Sent in both directions. Example: turning on with voice 2 and shake 1 sends
                // voice 1 and then mess 1, two separate requests, each showing the progress
                // dialog.
                sendStatusToServer(3);
                break;
            case R.id.rl_switch_sound:
                // Only the sound icon pair flips here; mVoiceRemind is recomputed further down.
                if (mSwitchOpenSoundIV.getVisibility()==View.VISIBLE){
                    mSwitchOpenSoundIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseSoundIV.setVisibility(View.VISIBLE);
                }else {
                    mSwitchOpenSoundIV.setVisibility(View.VISIBLE);
                    mSwitchCloseSoundIV.setVisibility(View.INVISIBLE);
                }
                // Once both sound and vibration are off, the whole reminder is turned off (and
                // sent) and both rows are hidden.
                if (mSwitchOpenVibrateIV.getVisibility()==View.INVISIBLE&&mSwitchOpenSoundIV.getVisibility()==View.INVISIBLE){
                    mSwitchOpenNotificationIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseNotificationIV.setVisibility(View.VISIBLE);
                    mSwitchSoundRL.setVisibility(View.GONE);
                    mSwitchVibrateRL.setVisibility(View.GONE);
                    mMessRemind = 2;
                    sendStatusToServer(3);
                }
                // Voice counts as on only if the main icon is still open. Example: vibrate already
                // off and sound tapped off sends mess 2 first, then voice 2.
                if (mSwitchOpenNotificationIV.getVisibility()==View.VISIBLE&&mSwitchOpenSoundIV.getVisibility()==View.VISIBLE){
                    mVoiceRemind = 1;
                }else {
                    mVoiceRemind = 2;
                }
                sendStatusToServer(1);
                break;
            case R.id.rl_switch_vibrate:
                // Mirrors the sound case: flip the icons, turn the whole reminder off when both
                // are closed, then send shake.
                if (mSwitchOpenVibrateIV.getVisibility() == View.VISIBLE) {
                    mSwitchOpenVibrateIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseVibrateIV.setVisibility(View.VISIBLE);
                } else {
                    mSwitchOpenVibrateIV.setVisibility(View.VISIBLE);
                    mSwitchCloseVibrateIV.setVisibility(View.INVISIBLE);
                }
                if (mSwitchOpenVibrateIV.getVisibility() == View.INVISIBLE && mSwitchOpenSoundIV.getVisibility() == View.INVISIBLE) {
                    mSwitchOpenNotificationIV.setVisibility(View.INVISIBLE);
                    mSwitchCloseNotificationIV.setVisibility(View.VISIBLE);
                    mSwitchSoundRL.setVisibility(View.GONE);
                    mSwitchVibrateRL.setVisibility(View.GONE);
                    mMessRemind = 2;
                    sendStatusToServer(3);
                }
                // Shake counts as on only if the main icon is still open and the vibrate icon is
                // open, so an automatic turn-off above sends shake 2.
                if (mSwitchOpenNotificationIV.getVisibility()==View.VISIBLE&&mSwitchOpenVibrateIV.getVisibility()==View.VISIBLE){
                    mShakeRemind = 1;
                }else {
                    mShakeRemind = 2;
                }
                sendStatusToServer(2);
                break;
            default:
                break;
        }

    }

    @Subscribe
    public void onEventMainThread(MessageReceiverStateMessage event){
        String msg = "onEventMainThread收到了消息：" +  event.getMsg() ;
        Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is swallowed, so the screen can only be left through back_btn,
        // which saves the fields to the cache first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 从服务器获取状态
     */
    public void getStatusFromServer() {
        try {
            // This request body is plain JSON with appId and the user token, unlike the
            // AES-encoded body that setStatus posts.
            JSONObject j = new JSONObject();
            j.put("appId",Config.PKID);
            j.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            String s = j.toString();
            // The request runs on a new thread and results arrive on the main thread, so initData
            // can touch views from the callbacks.
            netModel.getUserSetting(s)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            // When the request fails, the screen falls back to the cached values,
                            // or to 1 for each key that has never been saved.
                            initData();
                        }
                        @Override
                        public void onNext(String s) {
                            Logger.json(s);
                            try {
                                JSONObject j = new JSONObject(s);
                                // Here a code of 1 means success, whereas setStatus checks errCode
                                // for 0. Server values are written to the cache first and then
                                // read back by initData, so screen and cache agree.
                                if (j.getInt("code") == 1) {
                                    JSONObject data = j.getJSONObject("data");
                                    int messRemind = data.getInt("messRemind");
                                    int shakeRemind = data.getInt("shakeRemind");
                                    int voiceRemind = data.getInt("voiceRemind");
                                    saveStatus(messRemind,shakeRemind,voiceRemind);
                                    initData();
                                } else {
                                    initData();
                                }
                            } catch (JSONException e) {
                                // A reply that fails to parse skips initData, so the rows get no
                                // click listeners and the icons keep whatever the layout gives
                                // them.
                                e.printStackTrace();
                            }
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //status 1为声音 2为震动 3为整个提醒功能
    private void sendStatusToServer(final int status) {
        // One dialog is shown per call and hidden in onNext or onError. A tap that sends two
        // settings shows and hides it twice.
        showProgressDialog();
        // These start as "" and 1. A status outside 1 to 3 would send those starting values.
        // Example: status 2 with mShakeRemind 2 sends temp "shake" and status 2.
        final String[] temp = {""};
        final int[] status1 = {1};

        switch (status) {
            case 1:
                temp[0] = "voice";
                status1[0] = mVoiceRemind;
                break;
            case 2:
                temp[0] = "shake";
                status1[0] = mShakeRemind;
                break;
            case 3:
                temp[0] = "mess";
                status1[0] = mMessRemind;
                break;
        }
        try {
            JSONObject j = new JSONObject();
            j.put("appId",Config.PKID);
            j.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            j.put("temp",temp[0]);
            j.put("status",status1[0]);
            String s = j.toString();
            // Runs on a new thread and reports back on the main thread, like getStatusFromServer.
            netModel.doModifyUserSetting(s)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }

                        @Override
                        public void onNext(String s) {
                            hideProgressDialog();
                            Logger.json(s);
                            try {
                                JSONObject j = new JSONObject(s);
                                // The reply only chooses a toast. The fields, icons and cache are
                                // not rolled back when the server reports a failure.
                                if (j.getInt("code") == 1) {
                                    Toast.makeText(mContext,"修改成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(mContext,"修改失败",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all three values plus messDetail 1. commit writes synchronously and returns once the
     * values are stored. Parameters come in mess, shake, voice order, while the keys are written
     * mess, voice, shake.
     */
    private void saveStatus(int mess,int shake,int voice) {
        SharedPreferences mySharedPreferences= getSharedPreferences("RemindConfig",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt("messRemind", mess);
        editor.putInt("voiceRemind", voice);
        editor.putInt("shakeRemind", shake);
        editor.putInt("messDetail", 1);
        editor.commit();
    }



}
