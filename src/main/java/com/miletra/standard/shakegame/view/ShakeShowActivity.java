/*
 * Runs a shake-to-discover screen: accelerometer readings, or a tap on the shake area, drive a
 * timed sequence of vibration, animation and sound, then a GET request whose JSON reply fills a
 * result dialog. Worker threads only post START, AGAIN and END messages to MyHandler, which does
 * the vibration, view and request steps on its own looper. On the sensor path a shake ends at the
 * first quiet reading after a fast one, and the listener stays off until the dialog or onResume
 * registers it. Sound and vibration follow 1-on/2-off flags stored by ShakeSoundActivity.
 */
package com.miletra.standard.shakegame.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 摇一摇界面
 */
public class ShakeShowActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,NetWorkInterface{
    // 速度阈值，当摇晃速度达到这值后产生震动
    private static final int SPEED_THRESHOLD = 2000;
    // 两次检测的时间间距
    private static final int UPTATE_INTERVAL_TIME = 100;
    /**
     * Filled by ButterKnife.bind in findView, so these views are null before that call.
     */
    @BindView(R.id.shake_img)
    ImageView animation_shake;
    @BindView(R.id.shake_tv)
    TextView shake_textview;
    @BindView(R.id.mTitleTV)
    TextView mTittle;
    @BindView(R.id.mBackIB)
    ImageButton mBackButton;
    @BindView(R.id.shake_sound_set)
    ImageView mShake_sound;
    @BindView(R.id.shake_relative)
    LinearLayout mShake_relative;
    /**
     * Screen size in pixels, read once in setDate and used by goshakeshow to size the result
     * dialog.
     */
    private int heigth, width;
    private AnimationDrawable animationDrawable;
    LayoutInflater inflaterDl;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Static, so the 2000 ms tap spacing is shared by every instance of this screen for the life
     * of the process.
     */
    private static long clickTime = 0;
    private static long shakeTime = 0;
    /***
     * 0.begin_shake; 1.end_shake
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<Integer, Integer>();
    private final String TAG = getClass().getName();
    // 运动检测器
    private Sensor mAccelerometerSensor;
    /**
     * Time of the last accepted reading; events less than 100 ms after it are ignored, and the gap
     * to it divides the speed.
     */
    private long lastUpdateTime;
    // x,y,z轴的位置
    private float lastX, lastY, lastZ;
    // Handler消息类型
    private static final int START_SHAKE = 1;
    private static final int AGAIN_SHAKE = 2;
    private static final int END_SHAKE = 3;
    private Dialog shake_dialog;
    private static long dialog_showtime = 0;
    /**
     * True while the result dialog is up: set by goshakeshow and cleared only by its close button,
     * so a new shake while true dismisses the dialog first.
     */
    private boolean isDialog_dismiss = false;
    private RelativeLayout shake_show_layout;
    private String eventName, des, pic_url, content;
    private MyHandler mHandler;
    private boolean isShake = false;
    /**
     * Stays true until a reading exceeds the threshold; while true, quiet readings are ignored
     * instead of ending a shake, so a shake can only end after one has started. goshakeshow and
     * the close button set it back.
     */
    private boolean isFirst = true;
    private boolean isLoadComplete = true;

    /**
     * Loading, empty-URI and failure all show the same placeholder; images are cached in memory
     * and on disk and decoded with power-of-two down-sampling.
     */
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog)
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            .showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    private SoundPool mSndPool;
    /**
     * Preference flags, 1 on and 2 off: mVoiceRemind gates the begin and end sounds, mShakeRemind
     * gates every vibration.
     */
    int mVoiceRemind;
    int mShakeRemind;
    /**
     * Keys into mSoundPoolMap for the begin and end sound ids.
     */
    private int mShakeAudio = 0;
    private int mShakeStopAudio = 1;

    @Override
    protected void findView() {
        setContentView(R.layout.shake_layout);
        // Binding must follow setContentView, since ButterKnife looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        // 获取传感器管理器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Posts to the looper of the thread running findView; the shake threads rely on it to move
        // all view and request work off themselves.
        mHandler = new MyHandler(this);
        initSoundState();
        loadSound();
    }

    private void initSoundState() {
        SharedPreferences sharedPreferences = getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE);
        // Missing keys default to 1, so sound and vibration start switched on.
        mVoiceRemind = sharedPreferences.getInt("voiceRemind", 1); // 1开，2关
        mShakeRemind = sharedPreferences.getInt("shakeRemind", 1); // 1开，2关
    }

    private void loadSound() {
        // Up to two streams at once on the system stream; both loads run on a new thread and fill
        // mSoundPoolMap as they return their ids.
        mSndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread() {
            public void run() {
                mSoundPoolMap.put(mShakeAudio, mSndPool.load(ShakeShowActivity.this, R.raw.shake_begin, 1));
                mSoundPoolMap.put(mShakeStopAudio, mSndPool.load(ShakeShowActivity.this, R.raw.shake_end, 1));
            }

            ;
        }.start();
    }

    @Override
    protected void setDate() {
        //设置标题
        mTittle.setText("摇一摇");

        inflaterDl = LayoutInflater.from(this);
        // Inflated once and reused by every later dialog, so goshakeshow only rewrites its texts
        // and image.
        shake_show_layout = (RelativeLayout) inflaterDl.inflate(R.layout.show_layout, null);
        //摇一摇结果弹出框
        shake_dialog = new Dialog(ShakeShowActivity.this,R.style.window_dialog);
        shake_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shake_dialog.setContentView(shake_show_layout);
        //获取屏幕的高宽
        DisplayMetrics dm = new DisplayMetrics();
        // Full display size in pixels, taken once here; goshakeshow sizes the dialog from these
        // values.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        System.out.println("heigth : " + dm.heightPixels);
        System.out.println("width : " + dm.widthPixels);
        heigth = dm.heightPixels;
        width = dm.widthPixels;
    }

    @Override
    protected void control() {
        mBackButton.setOnClickListener(this);
        mShake_sound.setOnClickListener(this);
        mShake_relative.setOnClickListener(this);
    }

    private static class MyHandler extends Handler {
        private WeakReference<ShakeShowActivity> mReference;

        public MyHandler(ShakeShowActivity activity) {
            mReference = new WeakReference<ShakeShowActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The screen is held weakly; once it is left, the messages of a running shake are
            // dropped, so no request goes out and no result dialog opens on a closed screen.
            ShakeShowActivity mActivity = mReference.get();
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // START gives a 300 ms vibration (when vibration is on) and starts the animation
                // with the begin sound. AGAIN is a 100 ms pulse. END requests a result and stops
                // the animation.
                case START_SHAKE:
                    if (mActivity.mShakeRemind == 1) {
                        mActivity.vibrator.vibrate(300);
                    }
                    mActivity.startAnimation();
                    break;
                case AGAIN_SHAKE:
                    if (mActivity.mShakeRemind == 1) {
                        mActivity.vibrator.vibrate(100);
                    }
                    break;
                case END_SHAKE:
                    // The sensor path has already removed the listener before posting END; the tap
                    // path leaves it registered.
                    mActivity.isShake = false;
                    //请求网络数据
                    mActivity.getShakeDate();
                    mActivity.stopAnimation();
                    break;

            }
        }
    }

    /**
     * Only events at least 100 ms after the last accepted one are measured; rejected events leave
     * lastUpdateTime and the last axes unchanged, so the next change spans the whole gap.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // 获取当前时刻
        long currentUpdateTime = System.currentTimeMillis();
        // 计算时间差
        long timeInterval = currentUpdateTime - lastUpdateTime;
        //判断是否达到了检测时间间隔
        if (timeInterval < UPTATE_INTERVAL_TIME) {
            return;
        }
        // 现在的时间变成last时间
        lastUpdateTime = currentUpdateTime;

        // 获取x,y,z坐标
        float x = sensorEvent.values[0];
        float y = sensorEvent.values[1];
        float z = sensorEvent.values[2];

        //获取x,y,z的变化值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        //将现在的坐标变成last坐标
        lastX = x;
        lastY = y;
        lastZ = z;

        //平方
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
                * deltaZ)
                / timeInterval * 10000;
        // 达到速度阀值，发出提示
        if (speed > SPEED_THRESHOLD) {
            // Speed is the length of the change since the last accepted reading, divided by the
            // gap in ms and scaled by 10000: a change of 25 over 100 ms gives 2500 and counts, 15
            // over 100 ms gives 1500 and does not. Every such reading, at most one per 100 ms,
            // starts another START/AGAIN sequence.
            isFirst = false;
            if(!isDialog_dismiss){
                //震动和动画效果
                StartShaking();
            }else {
                // A shake while the result is shown closes it before the next search begins.
                shake_dialog.dismiss();
                StartShaking();
            }
        } else {
            // Before any shake, quiet readings change nothing.
            if(isFirst){
                return;
            }
            //恢复初始状态
            unRegisterSensor();
            mHandler.obtainMessage(END_SHAKE).sendToTarget();
        }
        Logger.i("speed:" + speed);
    }

    /***
     * 用于摇动的震动和动画效果
     */
    private void StartShaking(){
        /***
         * 使用线程保证主线程不会被阻塞
         */
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.d(TAG, "onSensorChanged: 摇动");
                    // START is handled at once and AGAIN 800 ms later; the trailing 1000 ms sleep
                    // only keeps this thread alive, and END comes from the sensor path, not from
                    // here.
                    mHandler.obtainMessage(START_SHAKE).sendToTarget();
                    Thread.sleep(800);
                    mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Tap-driven shake with no sensor involved: START, AGAIN 500 ms later and END 800 ms after
     * that, about 1.3 s in all.
     */
    private void ClickShaking(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.d(TAG, "onSensorChanged: 摇动");
                    mHandler.obtainMessage(START_SHAKE).sendToTarget();
                    Thread.sleep(500);
                    mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();
                    Thread.sleep(800);
                    mHandler.obtainMessage(END_SHAKE).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void startShake() {
        if (mShakeRemind == 1) {
            // Pattern is alternating off/on times in ms: wait 200, buzz 300, pause 200, buzz 300,
            // pause 200; -1 plays it once.
            long[] pattern = {200, 300, 200, 300, 200};
            vibrator.vibrate(pattern, -1);
        }
        ClickShaking();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here picks up settings saved by ShakeSoundActivity when the user returns from
        // it.
        initSoundState();
        sensorManager
                .registerListener(
                        this,
                        sensorManager
                                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER ),
                        SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        // Listening stops while the screen is paused; onResume registers it again.
        if (sensorManager != null) {// 注销监听器
            sensorManager.unregisterListener(this);
        }

        super.onPause();
    }

    private void startAnimation(){
        if (mVoiceRemind == 1) {
            // Plays the begin sound once at 0.6 playback rate, full volume on both channels,
            // priority 0, no loop; its id comes from the load started in loadSound.
            mSndPool.play(mSoundPoolMap.get(mShakeAudio), 1, 1, 0, 0, 0.6f);
        }
        // Setting the resource reloads the drawable, so each shake starts the animation from its
        // first frame.
        animation_shake.setImageResource(R.drawable.shake_item);
        animationDrawable = (AnimationDrawable) animation_shake.getDrawable();
        animationDrawable.start();

        shake_textview.setVisibility(View.VISIBLE);
        shake_textview.setText("正在为你搜寻中...");
    }

    private void getShakeDate(){
        HttpProxy mHttpProxy = new HttpProxy();
        // Request id 1 routes the reply to success or failed with action 1; failed does nothing.
        mHttpProxy.makeGet(this,"http://shake.example:30281/api/query/shake/randomQuery",1);
    }

    private void stopAnimation(){
        animationDrawable = (AnimationDrawable) animation_shake.getDrawable();
        // The end sound plays only while an animation is running, so an END with no running
        // animation stays silent.
        if (animationDrawable != null && animationDrawable.isRunning()) {
            if (mVoiceRemind == 1) {
                mSndPool.play(mSoundPoolMap.get(mShakeStopAudio), 1, 1, 0, 0, 0.6f);
            }
            animationDrawable.stop();
        }
    }

    private void goshakeshow(){
        Window dialogWindow = shake_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取对话框当前的参数值
        shake_dialog.setCancelable(false);
        if (!shake_dialog.isShowing()) {
            shake_dialog.show();
        }
        isDialog_dismiss = true;
        // The listener was removed when the shake ended; it comes back here so a new shake can
        // replace the dialog, and isFirst makes quiet readings wait for that shake.
        registerSensor();
        isFirst = true;
        //对话框宽高
        lp.width = width - width /7;
        lp.height = heigth - heigth /3;
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        /** 实例化布局控件对象 */
        TextView shakeTittle = (TextView) shake_show_layout.findViewById(R.id.shake_tittle);
        TextView shakeContent = (TextView) shake_show_layout.findViewById(R.id.shake_content);
        ImageView shakeImage = (ImageView) shake_show_layout.findViewById(R.id.shake_image);
        ImageView shakeCancel = (ImageView) shake_show_layout.findViewById(R.id.shake_show_cancel);

        //拼接内容和判断是否显示图片
        if (eventName.equals("每日笑话")){
            shakeContent.setText("    "+content);
            shakeImage.setVisibility(View.GONE);
        }else {
            shakeContent.setText("    "+des);
            ImageLoader.getInstance().displayImage(pic_url, shakeImage, newsImageOptions);
            shakeImage.setVisibility(View.VISIBLE);
        }
        shakeTittle.setText(eventName);

        shake_textview.setText("摇一摇可以获得意外惊喜哦~");
        /**
         * 设置点击事件
         */
        shakeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shake_dialog.dismiss();
                isFirst = true;
                registerSensor();
                isDialog_dismiss = false;
                Log.v(TAG,"点击取消");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mBackIB:
                finish();
                break;
            case R.id.shake_relative:
                // Every tap's time is stored, even a rejected one, so taps must pause at least
                // 2000 ms: with taps at 0, 1500 and 3000 ms only the first starts a shake.
                if ((System.currentTimeMillis() - clickTime) >= 2000){
                    startShake();
                }
                clickTime = System.currentTimeMillis();
                break;
            case R.id.shake_sound_set:
                Intent i = new Intent(this, ShakeSoundActivity.class);
                startActivity(i);
                break;
        }
    }

    @Override
    public void success(String jsonResult, int action) {
        // Action 1 is the shake query sent by getShakeDate.
        if (action == 1){
            Log.v(TAG,"摇一摇数据===="+jsonResult);
            try {
                JSONObject data = new JSONObject(jsonResult);
                // data and then event are read as strings and parsed again, which works whether
                // they arrive as nested objects or as JSON text.
                String json_info = data.getString("data");
                JSONObject shake_event = new JSONObject(json_info);
                eventName = shake_event.getString("eventName");
                String event = shake_event.getString("event");
                JSONObject event_data = new JSONObject(event);
                // The history event carries pic and des; every other event is read for content.
                // Fields not read keep their values from earlier replies.
                if (eventName.equals("历史上的今天")){
                    pic_url = event_data.getString("pic");
                    des = event_data.getString("des");
                }else {
                    content = event_data.getString("content");
                }
                // Any missing key throws before this line, so the dialog is skipped and the error
                // only printed.
                goshakeshow();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void failed(String errorBackInfo, int action) {

    }

    public void unRegisterSensor() {
        // Zeroing the last axes makes the next accepted reading measure its change from zero.
        lastX = 0;
        lastY = 0;
        lastZ = 0;
        sensorManager.unregisterListener(this);
    }

    /***
     * 开启Sensor
     */
    public void registerSensor() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Does nothing on a device without an accelerometer.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
}
