/*
 * Shake-for-a-surprise screen: a strong accelerometer reading or a tap on the shake area calls
 * startShake, which may vibrate and posts SHAKE_START to the handler to play the start sound and
 * run the frame animation. After 1.5 seconds SHAKE_END stops the animation, plays the end sound
 * and fetches random content over HTTP; success parses it and either opens the result dialog or,
 * for results within 3 seconds of each other, sets CanShake false so the next shake makes no
 * request until resetTime restores it 500 ms later. Sound and vibration follow the ShakeConfig
 * preferences, reloaded on each resume.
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
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements SensorEventListener,View.OnClickListener,NetWorkInterface{
        private SensorManager sensorManager;
        private Vibrator vibrator;
        /**
         * True from handling SHAKE_START until SHAKE_END; onSensorChanged uses it with
         * isDialog_dismiss to pick a branch.
         */
        private boolean isShake=false;
        private static final int SHAKE_START=1;
        private static final int SHAKE_END = 2;
        private static final String TAG = "ShakeActivity";
        /**
         * Time of the last handled result; being static, it outlives this activity and is shared
         * by instances, and success compares against it with a 3000 ms gate.
         */
        private static long shakeTime = 0;

        @BindView(R.id.shake_img)
        ImageView animation_shake;

        //音频播放
        private SoundPool mSndPool;
        /**
         * Key 0 holds the SoundPool ID of the start sound and key 1 that of the end sound;
         * loadSound fills them on a background thread.
         */
        private HashMap<Integer,Integer> mSoundPoolMap=new HashMap<>();

        private LayoutInflater inflaterDl;
        private RelativeLayout shake_show_layout;
        private Dialog shake_dialog;
        /**
         * Screen size in pixels, used only to size the result dialog.
         */
        private int heigth,width;//得到屏幕宽高值


        /**
         * Time of the last accepted accelerometer trigger; with UPTATE_INTERVAL_TIME it lets at
         * most one shake start per 2000 ms from the sensor.
         */
        private long lastUpdateTime;
        private static final int UPTATE_INTERVAL_TIME = 2000;

        //配置
        int mShakeRemind;
        /**
         * As with mShakeRemind above, 1 turns the feature on (sounds here, vibration there) and
         * any other value turns it off.
         */
        int mVoiceRemind;

        //控件
        @BindView(R.id.shake_tv)
        TextView shake_textview;
        @BindView(R.id.mTitleTV)
        TextView mTittle; //标题

        @BindView(R.id.mBackIB)
        ImageButton mBackButton; //返回键


        //音效设置
        @BindView(R.id.shake_sound_set)
        ImageView mShake_sound;
        @BindView(R.id.shake_relative)
        LinearLayout mShake_relative;

        //上次点击时间
        private static long clickTime = 0;
        /**
         * Result fields set by success: pic_url and des only when eventName is 历史上的今天, content
         * otherwise; values not overwritten keep those of an earlier result.
         */
        private String eventName,pic_url,des,content;
        private AnimationDrawable animationDrawable;

         @Override
         protected void findView() {
                  setContentView(R.layout.shake_layout);
                  ButterKnife.bind(this);
                  sensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
                  vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                  initSoundState();
                  loadSound();
          }

        private void initSoundState() {
            // Missing keys default to 1, so vibration and sounds both start enabled.
            SharedPreferences sharedPreferences = getSharedPreferences("ShakeConfig", Context.MODE_PRIVATE);
            mVoiceRemind = sharedPreferences.getInt("voiceRemind", 1);
            mShakeRemind = sharedPreferences.getInt("shakeRemind", 1);
        }
        //加载音频
        private void loadSound() {
                // At most 2 sounds play at once, on the system stream.
                mSndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
                    new Thread(){
                        @Override
                        public void run() {
                            // load returns the sound ID that play needs; loading runs off the UI
                            // thread.
                            mSoundPoolMap.put(0,mSndPool.load(ShakeActivity.this,R.raw.shake_begin,1));
                            mSoundPoolMap.put(1,mSndPool.load(ShakeActivity.this,R.raw.shake_end,1));
                            }
                        }.start();
             }
        @Override
        protected void setDate() {
            mTittle.setText("摇一摇");
            inflaterDl = LayoutInflater.from(ShakeActivity.this);
            // One dialog and layout are built once and refilled by goshakeshow for each result.
            shake_show_layout = (RelativeLayout) inflaterDl.inflate(R.layout.show_layout, null);
            shake_dialog = new Dialog(ShakeActivity.this, R.style.window_dialog);
            shake_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shake_dialog.setContentView(shake_show_layout);
            DisplayMetrics dm = new DisplayMetrics();//屏幕宽度和高度
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            System.out.println("heigth : "+ dm.heightPixels);
            System.out.println("width : "+dm.widthPixels);
            heigth = dm.heightPixels;
            width = dm.widthPixels;

            }
        @Override
        protected void control() {
            mBackButton.setOnClickListener(this);
            mShake_sound.setOnClickListener(this);
            mShake_relative.setOnClickListener(this);
            }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
                int sensorType = sensorEvent.sensor.getType();
                float[] values = sensorEvent.values;
                if (sensorType == Sensor.TYPE_ACCELEROMETER ) {
                        // The sum of absolute accelerations on the three axes, in m/s², must pass
                        // 30; at rest gravity alone gives about 9.8, while readings of 12, 15 and
                        // 6 sum to 33 and trigger.
                        if ((Math.abs(values[0]) + Math.abs(values[1]) + Math.abs(values[2])) >30){
                        // One movement of the hand gives several readings above the threshold:
                        // only the first one within UPTATE_INTERVAL_TIME ms starts a shake.
                        long currentUpdateTime = System.currentTimeMillis();
                        if (currentUpdateTime - lastUpdateTime < UPTATE_INTERVAL_TIME) {
                            return;
                        }
                        lastUpdateTime = currentUpdateTime;
                        // Both branches start a shake; the else branch, taken mid-shake or while a
                        // result is shown, dismisses the dialog first.
                        if(!isShake && isDialog_dismiss){
                            startShake();
                            }else{
                            shake_dialog.dismiss();
                            startShake();
                            }
                        }
                    }
             }
        private boolean isDialog_dismiss = true;//弹窗是否已关闭
        private boolean CanShake = true;//是否允许请求摇到的数据
        /**
         * Called from both sensor events and taps. The pattern waits 200 ms, vibrates 300, pauses
         * 200, vibrates 300, pauses 200, and -1 means it does not repeat.
         */
        private synchronized void startShake(){
                    if(mShakeRemind==1) {
                           vibrator.vibrate(new long[]{200, 300, 200, 300, 200}, -1);
                        }
                    // SHAKE_START is always posted, but SHAKE_END, which makes the request, is
                    // queued 1500 ms later only while CanShake is true; otherwise no request is
                    // made and resetTime re-enables requests after 500 ms.
                    handler.sendEmptyMessage(SHAKE_START);
                    if(CanShake){
                        handler.sendEmptyMessageDelayed(SHAKE_END, 1500);
                            }
                    else {
                        //500毫秒之后重置为可摇晃
                        resetTime();
                        stopAnimation();
                    }
             }
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

         }
        @Override
        protected void onResume() {
            super.onResume();
            // Reloading here picks up settings changed while this screen was hidden.
            initSoundState();
            // Registered here and unregistered in onPause, so shakes are sensed only while the
            // screen is in the foreground.
            sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);

        }
        @Override
        protected void onPause() {
            super.onPause();
            sensorManager.unregisterListener(this);
            mSndPool.pause(mSoundPoolMap.get(0));

        }
         /**
          * Bound to the looper of the thread that creates the activity, the main thread, so the
          * view changes in both cases happen there.
          */
         private Handler handler = new Handler(){
                 @Override
                 public void handleMessage(Message msg) {
                 switch (msg.what) {
                 case SHAKE_START:
                      isShake=true;
                     shake_textview.setVisibility(View.GONE);
                     startAnimation();
                      break;
                 case SHAKE_END:
                      isShake=false;
                     stopAnimation();
                     // The reply to this request comes back to success or failed with action 1.
                     getShakeDate();
                    break;
                  default:
                      break;
                            }
                  super.handleMessage(msg);
                        }
         };
    //开始摇的动画
    private void startAnimation(){
                     // Rate 0.6 plays the start sound at 60% speed, lower and longer; volume 1 on
                     // both channels, priority 0, and loop 0 plays it once.
                     if(mVoiceRemind==1) {
                         //摇到的时候开启音频
                         mSndPool.play(mSoundPoolMap.get(0), 1, 1, 0, 0, 0.6f);
                     }
                    // shake_item must be an animation-list drawable, since getDrawable is cast to
                    // AnimationDrawable.
                    animation_shake.setImageResource(R.drawable.shake_item);
                    animationDrawable=(AnimationDrawable) animation_shake.getDrawable();
                    animationDrawable.start();
                    shake_textview.setVisibility(View.VISIBLE);
                    shake_textview.setText("正在为你搜寻中...");
             }
    //请求摇一摇的数据
    private void getShakeDate() {
        HttpProxy mHttpProxy = new HttpProxy();
            // Action code 1 identifies this request in success and failed.
            mHttpProxy.makeGet(ShakeActivity.this, "http://shake.example:30281/api/query/shake/randomQuery", 1);
        }
    //停止摇的动画
     private void stopAnimation(){
          animationDrawable=(AnimationDrawable) animation_shake.getDrawable();
                     // The end sound plays only when an animation was running, so stopping with
                     // nothing running is silent.
                     if(animationDrawable!=null&&animationDrawable.isRunning()){
                         //摇完停到的时候开启音频
                         if(mVoiceRemind==1) {
                             mSndPool.play(mSoundPoolMap.get(1), 1, 1, 0, 0, 0.6f);
                         }
                          animationDrawable.stop();
                          }
            }
    //显示摇到的内容
        private void goshakeshow(){
            final Window dialogWindow = shake_dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Not cancelable, so only the cancel image closes it and sets isDialog_dismiss back to
            // true.
            shake_dialog.setCancelable(false);
            shake_dialog.show();
            isDialog_dismiss = false;
            // The sizes use integer division: on a 1080 x 1920 screen, width is 1080 - 154 = 926
            // and height 1920 - 640 = 1280.
            lp.width = width-(width/7); // 宽度
            lp.height = heigth-(heigth/3); // 高度
            lp.alpha = 1.0f; // 透明度
            dialogWindow.setAttributes(lp);
            TextView shakeTittle = (TextView) shake_show_layout.findViewById(R.id.shake_tittle);
            TextView shakeContent = (TextView) shake_show_layout.findViewById(R.id.shake_content);
            ImageView shakeImage = (ImageView) shake_show_layout.findViewById(R.id.shake_image);
            ImageView shakeCancel = (ImageView) shake_show_layout.findViewById(R.id.shake_show_cancel);
            // Only the 每日笑话 event shows content without an image; every other name shows des and
            // loads pic_url.
            if (eventName.equals("每日笑话")) {
                shakeContent.setText("    "+content);
                shakeImage.setVisibility(View.GONE);
            } else {
                shakeContent.setText("    "+des);
                ImageLoader.getInstance().displayImage(pic_url, shakeImage, newsImageOptions);
                shakeImage.setVisibility(View.VISIBLE);
            }
            shakeTittle.setText(eventName);
            shake_textview.setText("摇一摇可以获得意外惊喜哦~");
            shakeCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shake_dialog.dismiss();
                    isDialog_dismiss = true;
                    Log.v(TAG,"点击取消");
                }
            });
            //500毫秒之后重置为可摇晃
            resetTime();
        }
        @Override
         public void onClick(View view) {
                 switch (view.getId()) {
                         case R.id.shake_sound_set:
                             Intent i = new Intent(this,ShakeSoundActivity.class);
                             startActivity(i);
                             break;
                          case R.id.mBackIB:
                              this.finish();
                              break;

                        //摇一摇进行操作
                        case R.id.shake_relative:
                            // Taps on the shake area are limited to one per 2000 ms, and clickTime
                            // is reset on every tap, even a rejected one: taps at 0, 1500 and 3000
                            // ms start a shake only at 0, because 3000 is measured from 1500.
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - clickTime >= 2000) {
                                startShake();
                                }
                             clickTime=System.currentTimeMillis();
                             break;
                 }
            }
    //图片加载配置
    DisplayImageOptions newsImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.news_defaultlog)
            .showImageForEmptyUri(R.mipmap.news_defaultlog)
            .showImageOnFail(R.mipmap.news_defaultlog)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
    private boolean timeIsRight = true;
        @Override
        public void success(String s, int action) {
        if(action==1) {
            Log.v(TAG, "摇一摇数据====" + s);
            try {
                JSONObject json = new JSONObject(s);
                String data = json.getString("data");
                JSONObject shake_event = new JSONObject(data);
                eventName = shake_event.getString("eventName");
                String event = shake_event.getString("event");
                JSONObject event_data = new JSONObject(event);
                if (eventName.equals("历史上的今天")) {
                    pic_url = event_data.getString("pic");
                    des = event_data.getString("des");
                } else {
                    content = event_data.getString("content");
                }
                Log.v(TAG, "first___System.currentTimeMillis()==" + System.currentTimeMillis());
                Log.v(TAG, "first___shakeTime==" + shakeTime);
                Log.v(TAG, "first___System.currentTimeMillis() - shakeTime==" + (System.currentTimeMillis() - shakeTime));
                // Results more than 3000 ms after the previous one open the dialog; closer ones
                // set CanShake false and show the dialog with its earlier content. shakeTime is
                // updated either way, so results at 0, 2000 and 4500 ms show only the first, since
                // 4500 is compared with 2000.
                if ( System.currentTimeMillis() - shakeTime > 3000) {
                    goshakeshow();
                    CanShake=true;
                    shakeTime = System.currentTimeMillis();
                } else {
                    Log.v(TAG, "摇动速度过快");
                    CanShake=false;
                    if(!shake_dialog.isShowing()) {
                        shake_dialog.show();
                    }
                    shakeTime = System.currentTimeMillis();
                    shake_textview.setText("摇一摇可以获得意外惊喜哦~");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
        @Override
        public void failed(String failContent, int action) {

    }
    /**
     * Each call starts a new Timer whose thread sets CanShake back to true 500 ms later.
     */
    private void resetTime(){
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    CanShake=true;
                   }
                  };
            Timer timer = new Timer();
            timer.schedule(task, 500);
         }
}
