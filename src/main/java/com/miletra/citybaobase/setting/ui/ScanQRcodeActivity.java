/*
 * Fetches the app's QR code image address from the server, shows the image, and saves a PNG copy
 * to a folder on external storage. The lifecycle hooks build a Retrofit client, then call
 * getQrCode. On success it stores the address in QRUrl, loads it into qrImg and starts SaveQRcode
 * at once. SaveQRcode downloads on a worker thread and reports through handler with what 0 for
 * saved and 1 for failed, and the OSSInterface callbacks post the same codes. The save button
 * reuses QRUrl, or fetches the address again while it is still empty.
 */
package com.miletra.citybaobase.setting.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.oss.OSSInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.homepage.net.HomeNetModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ScanQRcodeActivity extends BaseActivity implements View.OnClickListener , OSSInterface {


    private Button mCancel_but;
    private Button mSave_but;
    /**
     * Full path of the latest save. It is written on the UI thread before the download thread
     * starts, then read by that thread and by handler's toast, so a later save replaces the path
     * shown.
     */
    String path;
    private ImageView qrImg;
    /**
     * Built in initNetModel; getQrCode dereferences it, so it must exist before any fetch.
     */
    private HomeNetModel netModel;
    /**
     * Set only when a response has code 1, so after a network error it keeps its earlier value,
     * and the save button fetches instead of saving.
     */
    private String QRUrl;
    @Override
    protected void findView() {
        setContentView(R.layout.scan_qrcode_layout);
        mCancel_but = (Button) findViewById(R.id.cancel_but);
        mSave_but = (Button) findViewById(R.id.save_image);
        qrImg = (ImageView) findViewById(R.id.pic_code);
        mSave_but.setOnClickListener(this);
        mCancel_but.setOnClickListener(this);

    }

    @Override
    protected void setDate() {
        initNetModel();
    }

    @Override
    protected void control() {
        // Starts the fetch, and on success the first save, as soon as the screen is set up, with
        // no tap needed.
        getQrCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_image:
                // Without the write-storage grant this tap only asks for it and ends. Saving
                // happens on a later tap made once the grant exists.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 第一次注册权限:android6.0以上全部都要检测一次
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    return;
                }
                // A successful fetch saves by itself, so this tap still ends in a save when the
                // server returns a non-empty address.
                if(StringUtil.isEmpty(QRUrl)){
                    getQrCode();
                    return;
                }
                SaveQRcode(QRUrl);
                break;
            case R.id.cancel_but:
                finish();
                break;
        }
    }

    private void SaveQRcode(final String url) {


        // Only the mounted state counts as writable; any other state (removed, shared, read-only)
        // falls to the toast below, and no thread starts.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist)
        {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            // mkdir makes one level only, so each parent folder is created before the next nested
            // one.
            File f2 = new File(sdDir.getAbsolutePath() + "/" + "CityBao");
            if (!f2.exists()) {
                f2.mkdir();
            }
            File f3 = new File(sdDir.getAbsolutePath() + "/" + "CityBao" + "/" + getResources().getString(com.yongchun.library.R.string.app_name));
            if (!f3.exists()) {
                f3.mkdir();
            }
            final File f = new File(sdDir.getAbsolutePath() + "/" + "CityBao" + "/"
                    + getResources().getString(com.yongchun.library.R.string.app_name) + "/Pirtures");
            if (!f.exists()) {
                f.mkdir();
            }
            Log.v("aaa",""+f.exists());
            Log.v("aaa",f.getAbsolutePath());
            Log.v("aaa",""+f.exists());
            // The file name is the text after the last slash, e.g. x/y/qr.png gives qr.png. With
            // no slash, lastIndexOf returns -1, the start becomes 0 and the whole address is used.
            path=sdDir.getAbsolutePath() + "/" + "CityBao" + "/" + getResources().getString(com.yongchun.library.R.string.app_name) + "/Pirtures"+"/"+url.substring(url.lastIndexOf("/")+1,url.length());
            // Network and file work runs off the UI thread, and results return only as handler
            // messages because this thread may not touch views.
            Thread t = new Thread() {
                public void run() {
                    super.run();
                    //创建okHttpClient对象
                    OkHttpClient client = new OkHttpClient();

                    try {
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        //new call
                        Response response = client.newCall(request).execute();
                        InputStream is = response.body().byteStream();
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        // A body that is no image (an error page) decodes to null: saving fails.
                        if (bm == null) {
                            throw new IOException("not an image: " + url);
                        }
                        // Opening the file throws an IOException when the folder is missing or not
                        // writable, so that case also reports failure.
                        FileOutputStream out = new FileOutputStream(ScanQRcodeActivity.this.path);
                        // PNG is lossless, so the encoder ignores the quality value 100.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        is.close();
                        Message m = new Message();
                        m.what = 0;
                        ScanQRcodeActivity.this.handler.sendMessage(m);
                        File savefile = new File(ScanQRcodeActivity.this.path); // 已保存图片的路径
                        Uri uri = Uri.fromFile(savefile);
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        // Network, read and write errors, and the non-image case above, all end
                        // here as code 1.
                        Message m = new Message();
                        m.what = 1;
                        ScanQRcodeActivity.this.handler.sendMessage(m);
                        e.printStackTrace();
                    }
                }
            };
            t.start();

        }
        else {

            Toast.makeText(getApplicationContext(), "未能获取到外置SD卡路径",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The OSSInterface callbacks reuse handler's codes: 0 for success, and 1 for network error or
     * failure. Progress is ignored.
     */
    @Override
    public void onSuccess(String urlPath) {
        Message m = new Message();
        m.what = 0;
        handler.sendMessage(m);
    }

    @Override
    public void onProgress(int mProgress) {

    }

    @Override
    public void onNetWorkError() {
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
    }

    @Override
    public void onFailure() {
        Message m = new Message();
        m.what = 1;
        handler.sendMessage(m);
    }
    /**
     * Created on the main thread with the activity, so handleMessage runs there, which is where
     * toasts must be shown.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads path when the message is handled, not when it was sent.
            if (msg.what == 0) {
                Toast.makeText(ScanQRcodeActivity.this, "已保存到"+path, Toast.LENGTH_SHORT).show();
            }
            else if (msg.what == 1) {
                Toast.makeText(ScanQRcodeActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

        }

    };
    /**
     * The scalars converter hands each response over as a raw String, which getQrCode parses by
     * hand. Relative paths in HomeNetModel resolve against Config.LOGIN_URL.
     */
    private void initNetModel() {
        //初始化retrofit框架
        Retrofit retrofit=new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel=retrofit.create(HomeNetModel.class);
    }



    public void getQrCode(){

        // Runs the request on a new thread and delivers results on the main thread, so onNext can
        // update views and show toasts directly.
        netModel.getInfo(Config.APPID).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {



                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only printed: QRUrl keeps its previous value and the user
                        // sees nothing.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {

                        Logger.json(s);

                        try {
                            JSONObject j = new JSONObject(s);
                            int code = j.getInt("code");
                            // Only code 1 counts as success. A missing code, data or qrCode field
                            // throws JSONException, which is only printed.
                            if(code == 1){

                                String qrCode = j.getJSONObject("data").getString("qrCode");

                                Logger.v(qrCode);

                                // Stored before the empty check, so an empty address still lands
                                // here and the next save tap fetches again.
                                QRUrl = qrCode;

                                if(!StringUtil.isEmpty(qrCode)){
                                    Glide.with(ScanQRcodeActivity.this).load(qrCode).asBitmap().centerCrop().into(qrImg);

                                    // This save skips the permission check that onClick makes.
                                    // Without the grant, opening the file throws and the failure
                                    // toast shows.
                                    SaveQRcode(qrCode);
                                }

                            }else{
                                Toast.makeText(ScanQRcodeActivity.this,"获取二维码失败，请重试",Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
