/*
 * Launch screen: it shows a fullscreen splash and creates the advert image folders on external
 * storage. After a delay it sends the user to the guide page, the advert page, a login page or the
 * main page. Advert data arrives through getAdvertFromConfig, which onCreate calls, and through
 * the NetWorkInterface callback success. Either one fills the shared fields url, logourl and
 * advertTittle, and caches the image under CityBao/<app name>/AdvertLogo in a background thread.
 * mHandler does the routing later on the main thread, so the page chosen depends on whether an
 * advert URL has arrived by then. The deep-link query values moduleId and url are passed as extras
 * to whichever page opens.
 */
package com.misarix.zaozhuang;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.standard.MainActivity;
import com.miletra.standard.homepage.bean.ConfigBean;
import com.miletra.standard.homepage.model.HomePageConfigModel;
import com.miletra.standard.homepage.net.HomeNetModel;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;
import com.miletra.standard.login.model.SwitchCityModel;
import com.miletra.standard.switchcity.model.CityDataModel;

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

/**
 * 初始启动界面，确定是否跳转至引导页面
 *
 */
public class HomePageActivity extends Activity implements NetWorkInterface {

    /**
     * Preference file and key read by isFirstEnter; any stored value other than "false" counts as
     * a first launch.
     */
    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
    /**
     * Message codes for mHandler; SWITCH_MAINACTIVITY covers the advert, login and main-page
     * routes.
     */
    private static final int SWITCH_MAINACTIVITY = 1000;
    private static final int SWITCH_GUIDACTIVITY = 1001;
    /**
     * Request code sent with the storage-permission request in the main route.
     */
    private static final int READY_CODE = 1;
    private Context mContext;

    /**
     * Advert image URL set by success or checkExist; while it is still null when mHandler runs,
     * the advert page is skipped.
     */
    private String url;
    /**
     * Link of the advert, passed to AdvertActivity with a user token and app id appended.
     */
    private String logourl;
    /**
     * moduleId and murl are taken from the launching deep link and forwarded unchanged to the next
     * page.
     */
    private String moduleId;
    private String murl;
    private String advertTittle;
    String TAG="HomePageActivity";


    /**
     * Runs the delayed routing on the main thread after onCreate posts one of the two message
     * codes; each route calls finish, so Back does not return to the splash.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                // First launch: open the guide page and forward the deep-link values.
                case SWITCH_GUIDACTIVITY: {
                    Intent intent = new Intent();
                    intent.setClass(HomePageActivity.this, GuidePageActivity.class);
                    intent.putExtra("url", murl);
                    intent.putExtra("moduleId", moduleId);
                    startActivity(intent);
                    finish();
                }
                break;

                case SWITCH_MAINACTIVITY: {
                    // No advert URL arrived before the delay ran out, so the user goes straight to
                    // login or the main page.
                    if (url == null) {
                        // Without read permission the request is only started, and deleteFile is
                        // not called; the routing below goes on at once without waiting for the
                        // answer.
                        if (ContextCompat.checkSelfPermission(HomePageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(HomePageActivity.this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READY_CODE);
                        }else{
                            // Removes the cached advert images only when read permission is
                            // already granted.
                            deleteFile();//no advert configured, remove the stored advert images
                        }

                        // No logged-in user: the stored click count picks the login screen, so
                        // counts 0 to 4 open CodeLoginActivity and 5 or more open LoginActivity.
                        if (UserInfoManager.getUser(HomePageActivity.this) == null) {
                            int clickCount = CityBaoApplication.getApplication().getSharedPreferencesUserClickCount();
                            Intent i = new Intent();
                            if (clickCount < 5) {
                                i.setClass(HomePageActivity.this, CodeLoginActivity.class);
                            } else {
                                i.setClass(HomePageActivity.this, LoginActivity.class);
                            }
                            i.putExtra("moduleId", moduleId);
                            i.putExtra("url", murl);
                            startActivity(i);
                            finish();
                            // Leaves the switch so the main page below is not started as well.
                            break;
                        }
                        Intent intent = new Intent(HomePageActivity.this,
                                MainActivity.class);
                        intent.putExtra("url", murl);
                        intent.putExtra("moduleId", moduleId);
                        startActivity(intent);
                        finish();
                    } else {
                        // An advert URL is known: show AdvertActivity with the advert link, its
                        // title and the deep-link values.
                        Intent mIntent = new Intent();
                        mIntent.setClass(HomePageActivity.this, AdvertActivity.class);
                        // The link gets the token and app id as query text: logourl "L" with token
                        // "t" becomes "L?userToken=t&appId=" followed by Config.APPID. With no
                        // user the userToken value is left empty.
                        if (UserInfoManager.getUser(HomePageActivity.this)!=null) {
                            mIntent.putExtra("logourl", logourl + "?userToken=" + UserInfoManager.getUser(HomePageActivity.this).getUserToken() + "&appId=" + Config.APPID);
                        }else{
                            mIntent.putExtra("logourl", logourl + "?userToken=" + "&appId=" + Config.APPID);
                        }
                        mIntent.putExtra("advertTittle", advertTittle);
                        mIntent.putExtra("url", murl);
                        mIntent.putExtra("moduleId", moduleId);

                        HomePageActivity.this.startActivity(mIntent);
                        finish();
                    }
                }
                break;

                default:
                    break;

            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or Android throws. Together with
        // the fullscreen flag it hides the title bar and status bar on the splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.startpage);
        mContext = this;
        // Both city models are built on the application context and start loading city data while
        // the splash is shown.
        CityDataModel.getInstance(getApplicationContext()).queryCityList();
        SwitchCityModel.getInstance(getApplicationContext()).getCityData();


        // File.mkdir creates only one level, so CityBao, the app-name folder and AdvertLogo are
        // created parent first. The same chain is repeated in success and checkExist before an
        // image is written.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            File f2 = new File(sdDir.getAbsolutePath() + "/CityBao");
            if (!f2.exists()) {
                f2.mkdir();
            }
            File f3 = new File(sdDir.getAbsolutePath() + "/CityBao/" + getResources().getString(R.string.app_name));
            if (!f3.exists()) {
                f3.mkdir();
            }
            File f = new File(sdDir.getAbsolutePath() + "/CityBao/" + getResources().getString(R.string.app_name) + "/AdvertLogo");
            if (!f.exists()) {
                f.mkdir();
            }
        } else {
            Toast.makeText(getApplicationContext(), "未能获取到外置SD卡路径",
                    Toast.LENGTH_SHORT).show();
        }
        HomePageConfigModel.getInstance(this).getConfig(); //获取配置信息补充接口
        // Starts the asynchronous advert request; its result has to set url before the delayed
        // message runs for the advert page to appear.
        getAdvertFromConfig();
        // A first launch shows the guide page after 1000 ms, any other launch takes the main route
        // after 2000 ms. The longer wait leaves more time for an advert URL to arrive.
        boolean mFirst = isFirstEnter(this, this.getClass().getName());
        if (mFirst) {
            mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 1000);
        } else {
            mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 2000);
        }

        // The deep-link data is read after the message is posted but before it runs. The handler
        // cannot run until onCreate returns on the main thread, so moduleId and murl still reach
        // the next page.
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        Log.v(TAG,"scheme:"+scheme);
        Log.v(TAG,"uri:"+uri);
        // When launched without a data URI, moduleId and murl stay null and are forwarded as null
        // extras.
        if ( uri != null) {
            String host = uri.getHost();      //获取 URL 的host值（协议://和port之间的部分）
            String dataString = intent.getDataString();
            moduleId = uri.getQueryParameter("moduleId");
            murl= uri.getQueryParameter("url");

            String path = uri.getPath();                        //如果有域名之外的内容，这里获取的是域名后的  /xxx/xxx/xxx
            String path1= uri.getEncodedPath();               //这个是获取 ? 之前的完整路径  /xxx/xxx/xxx.xxx
            String queryString=uri.getQuery();       //这个是获取 ?后的参数的完整信息  xxx=11&xxx=22&uid=xxx&xxx=xxx
            Log.v(TAG,"host:"+host);
            //    如果intent中有Uri Data 那么 这个getDataString 方法就是获取的整个URI 内容。
            Log.v(TAG,"dataString:"+dataString);
            Log.v(TAG,"moduleId:"+moduleId);
            Log.v(TAG,"url:"+murl);

            Log.v(TAG,"path:"+path);
            Log.v(TAG,"path1:"+path1);

            Log.v(TAG,"queryString:"+queryString);

        }


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true unless the stored flag equals "false", ignoring case; a missing key reads as ""
     * and also counts as a first launch. Null or empty arguments return false. Nothing in this
     * class writes the flag.
     */
    private boolean isFirstEnter(Context context, String className) {
        if (context == null || className == null
                || "".equalsIgnoreCase(className))
            return false;
        String mResultStr = context.getSharedPreferences(
                SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE).getString(
                KEY_GUIDE_ACTIVITY, "");// 引导页是否已显示过的标记
        if (mResultStr.equalsIgnoreCase("false"))
            return false;
        else
            return true;
    }
    /**
     * 删除本地图片
     */
    public void deleteFile() {
        // Called from the main route when no advert URL is known. It removes only the files
        // directly inside AdvertLogo and keeps the folder.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            File f = new File(sdDir.getAbsolutePath() + "/CityBao/" + getResources().getString(R.string.app_name) + "/AdvertLogo");
            if (f.exists()) {
                File[] files = f.listFiles();
                for (File ff : files) {
                    ff.delete();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "未能获取到外置SD卡路径", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * NetWorkInterface callback. With errCode 0 it AES-decodes the data field into JSON and reads
     * advertLogo into url, advertUrl into logourl and advertTitle into advertTittle. Any other
     * errCode is ignored. A missing field throws a JSONException that is only printed, leaving the
     * fields set before it in place.
     */
    @Override
    public void success(String s, int action) {
        Log.v(TAG,"ok=>"+s);
        try {
            JSONObject j = new JSONObject(s);
            if (j.getInt("errCode")==0){
                Log.v(TAG,j.getString("data").isEmpty()+"<=");
                String str= AES.decode(j.getString("data"));
                Log.v(TAG,"====1=="+"》"+str);

                JSONObject jsonObject = new JSONObject(str);

                url=jsonObject.getString("advertLogo");
                logourl=jsonObject.getString("advertUrl");
                advertTittle=jsonObject.getString("advertTitle");
                // name holds the image URL saved after the last finished download, or "" when
                // there is none; it decides below whether the cached file is current.
                SharedPreferences sharedPreferences = getSharedPreferences("advert", Activity.MODE_PRIVATE);
                String name=sharedPreferences.getString("advertLogo_url","");
                boolean sdCardExist = Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    File sdDir = Environment.getExternalStorageDirectory();
                    File f2 = new File(sdDir.getAbsolutePath() + "/CityBao");
                    if(!f2.exists()){
                        f2.mkdir();
                    }
                    File f3 = new File(sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name));
                    if(!f3.exists()){
                        f3.mkdir();
                    }
                    File f = new File(sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name)+"/AdvertLogo");
                    if(!f.exists()){
                        f.mkdir();
                    }
                    // The file name is the part of url after its last "/": ".../img/ad.png" gives
                    // "ad.png". A url with no "/" keeps the whole string, since lastIndexOf
                    // returns -1 and the substring starts at 0. path is a field so the download
                    // thread can read it.
                    path=sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name)+"/AdvertLogo/"+url.substring(
                                    url.lastIndexOf("/")+1,url.length());
                    File advertF=new File(path);
                    // No file of that name yet: fetch it in a background thread, because Android
                    // does not allow network calls on the main thread.
                    if (!advertF.exists()){
                        new Thread(){

                            @Override
                            public void run() {
                                Log .v(TAG,"====下载广告图片");
                                super.run();
                                OkHttpClient client=new OkHttpClient();
                                try {
                                    Request request=new Request.Builder().url(url).build();
                                    Response response=client.newCall(request).execute();
                                    InputStream is=response.body().byteStream();
                                    response.body().contentLength();
                                    // The body is decoded into a Bitmap and written again as PNG,
                                    // so the file holds PNG data whatever format the server sent.
                                    // A body that does not decode ends in the IOException below
                                    // and nothing is written.
                                    Bitmap bm=BitmapFactory.decodeStream(is);
                                    if (bm == null) {
                                        throw new IOException("not an image: " + url);
                                    }
                                    FileOutputStream out=new FileOutputStream(path);
                                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();
                                    is.close();
                                    // The URL and link are recorded only after the file is
                                    // written, so a download that throws does not record the new
                                    // URL.
                                    SharedPreferences mySharedPreferences= getSharedPreferences("advert",
                                            Activity.MODE_PRIVATE);
                                    android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();

                                    editor.putString("advertLogo_url", url);
                                    editor.putString("advertUrl",logourl);
                                    //提交当前数据
                                    editor.commit();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                        }.start();

                    }else{
                        // The file exists but the saved URL differs, for example the same file
                        // name at a new address. The whole folder is cleared and the image fetched
                        // again. When the saved URL matches, nothing is downloaded.
                        if (!url.equals(name)){
                            File[] files = f.listFiles();
                            for (File file : files) {
                                file.delete();
                            }

                            // Same download-and-save steps as the thread above, writing to the
                            // path computed for the new URL.
                            new Thread(){

                                @Override
                                public void run() {
                                    Log .v(TAG,"====下载广告图片");
                                    super.run();
                                    OkHttpClient client=new OkHttpClient();
                                    try {
                                        Request request=new Request.Builder().url(url).build();
                                        Response response=client.newCall(request).execute();
                                        InputStream is=response.body().byteStream();
                                        Bitmap bm=BitmapFactory.decodeStream(is);
                                        if (bm == null) {
                                            throw new IOException("not an image: " + url);
                                        }
                                        FileOutputStream out=new FileOutputStream(path);
                                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                        out.close();
                                        is.close();
                                        SharedPreferences mySharedPreferences= getSharedPreferences("advert",
                                                Activity.MODE_PRIVATE);
                                        android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();

                                        editor.putString("advertLogo_url", url);
                                        editor.putString("advertUrl",logourl);
                                        //提交当前数据
                                        editor.commit();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();


                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "未能获取到外置SD卡路径",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * Target file of the current advert image; success or checkExist sets it and the download
     * threads read it.
     */
    private String path;
    /**
     * Failures are only logged and url is left as it was, so the main route shows the advert page
     * only if the other source set url.
     */
    @Override
    public void failed(String s, int action) {
        Log.v(TAG,"notok=>"+s);
    }

    /**
     * Posts {"appId": Config.PKID} to the advert endpoint under Config.LOGIN_URL. The scalars
     * converter returns the raw response text, which is parsed by hand below.
     */
    public void getAdvertFromConfig() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL).build();
        HomeNetModel netModel = retrofit.create(HomeNetModel.class);
        try {
            JSONObject j = new JSONObject();
            j.put("appId", Config.PKID);
            String s = j.toString();

            // The call runs on a new thread and its result is delivered on the main thread.
            // checkExist therefore sets the fields on the same thread that later runs mHandler.
            netModel.getAd(s)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        // Errors are only printed; url stays null unless success sets it.
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(String s) {
                            Logger.json(s);

                            try {
                                // Only code 1 with a non-empty data string is used: Gson maps data
                                // onto a ConfigBean. Other codes are dropped.
                                JSONObject j = new JSONObject(s);
                                int code = j.getInt("code");
                                if (code == 1) {
                                    String data = j.getString("data");
                                    if (data != null && !data.isEmpty()) {
                                        ConfigBean configBean = new Gson().fromJson(data, ConfigBean.class);
                                        checkExist(configBean);
                                    }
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
     * Same caching steps as success, with the advert taken from a ConfigBean: imgSrc is the image
     * URL, link the target link and name the title. When both sources answer, the later one's
     * values win, and each may start its own download to path.
     */
    private void checkExist(ConfigBean bean) {
        url=bean.getImgSrc();
        logourl=bean.getLink();
        advertTittle=bean.getName();
        SharedPreferences sharedPreferences = getSharedPreferences("advert", Activity.MODE_PRIVATE);
        String name=sharedPreferences.getString("advertLogo_url","");
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            File f2 = new File(sdDir.getAbsolutePath() + "/CityBao");
            if(!f2.exists()){
                f2.mkdir();
            }
            File f3 = new File(sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name));
            if(!f3.exists()){
                f3.mkdir();
            }
            File f = new File(sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name)+"/AdvertLogo");
            if(!f.exists()){
                f.mkdir();
            }
            path=sdDir.getAbsolutePath() + "/CityBao/"+getResources().getString(R.string.app_name)+"/AdvertLogo/"+url.substring(
                    url.lastIndexOf("/")+1,url.length());
            File advertF=new File(path);
            // Missing file: download in a background thread, decode it as a bitmap, save it as
            // PNG, then record the URL and link in the "advert" preferences.
            if (!advertF.exists()){
                Thread t=  new Thread(){

                    @Override
                    public void run() {
                        Log .v(TAG,"====下载广告图片");
                        super.run();
                        OkHttpClient client=new OkHttpClient();
                        try {
                            Request request=new Request.Builder().url(url).build();
                            Response response=client.newCall(request).execute();
                            InputStream is=response.body().byteStream();
                            response.body().contentLength();
                            Bitmap bm=BitmapFactory.decodeStream(is);
                            if (bm == null) {
                                throw new IOException("not an image: " + url);
                            }
                            FileOutputStream out=new FileOutputStream(path);
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            is.close();
                            SharedPreferences mySharedPreferences= getSharedPreferences("advert",
                                    Activity.MODE_PRIVATE);
                            android.content.SharedPreferences.Editor editor = mySharedPreferences.edit();

                            editor.putString("advertLogo_url", url);
                            editor.putString("advertUrl",logourl);
                            //提交当前数据
                            editor.commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                };
                t.start();

            }else{
                // File present but the saved URL differs: clear AdvertLogo and download again.
                // When the URLs match, the cached file is kept.
                if (!url.equals(name)){
                    File[] files = f.listFiles();
                    for (File ff : files) {
                        ff.delete();
                    }

                    Thread t=  new Thread(){

                        @Override
                        public void run() {
                            Log .v(TAG,"====下载广告图片");
                            super.run();
                            OkHttpClient client=new OkHttpClient();
                            try {
                                Request request=new Request.Builder().url(url).build();
                                Response response=client.newCall(request).execute();
                                InputStream is=response.body().byteStream();
                                Bitmap bm=BitmapFactory.decodeStream(is);
                                if (bm == null) {
                                    throw new IOException("not an image: " + url);
                                }
                                FileOutputStream out=new FileOutputStream(path);
                                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();
                                is.close();
                                SharedPreferences mySharedPreferences= getSharedPreferences("advert",
                                        Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();

                                editor.putString("advertLogo_url", url);
                                editor.putString("advertUrl",logourl);
                                //提交当前数据
                                editor.commit();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    t.start();

                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "未能获取到外置SD卡路径",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
