/*
 * Checks the server for a newer build of the app, offers it in a dialog, downloads the package and
 * hands it to the system installer. getVersionInfo runs two requests in sequence. The history
 * reply fills versionContent, and the version reply fills viewVersion and downloadUrl, then calls
 * configVersion. configVersion compares the installed versionCode and chooses the dialog type.
 * Confirming the dialog starts an OSSHelper download with this object as the OSSInterface
 * callback. onProgress feeds the ProgressDialog through mHandler, and onSuccess checks the file
 * before launching the installer. The quit path and the install path both write NOWTIME in the
 * NowTime preferences.
 */
package com.miletra.standard.homepage.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.oss.OSSHelper;
import com.miletra.citybaobase.base.oss.OSSInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.standard.homepage.net.HomeNetModel;
import com.miletra.standard.homepage.presenter.HomePagePresenter;
import com.miletra.standard.utils.LogUtils;
import com.miletra.standard.utils.ProgressBarUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeVersionModel implements OSSInterface {

    private Context mContext;
    private HomePagePresenter mPresenter;
    private HomeNetModel netModel;
    private ProgressBarUtils utils;
    /**
     * Created only when the user confirms a download, and read by mHandler to show progress.
     */
    private ProgressDialog progress;
    /**
     * Update notes from the newest history entry, shown in the dialog body. It stays null if the
     * history reply failed, had another code, or had no entries.
     */
    private String versionContent;
    private String viewVersion;
    /**
     * Full package URL from the version reply. Only the part from "download/" onward is passed to
     * OSSHelper as the download key.
     */
    private String downloadUrl;
    private Retrofit retrofit;



    public HomeVersionModel(HomePagePresenter mPresenter) {
        this.mPresenter = mPresenter;
        this.mContext = mPresenter.getContext();
        utils = new ProgressBarUtils(mContext);

        initNetModel();
    }
    /**
     * Builds a Retrofit client against Config.LOGIN_URL. The scalars converter is registered
     * before Gson so that endpoints declared as returning String get the raw body, which the
     * observers then parse with org.json.
     */
    private void initNetModel() {
        retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(HomeNetModel.class);


    }

    /**
     * Entry point for the update check. It needs no prior call, and its results reach the user
     * only through the dialog built later in configVersion.
     */
    public void getVersionInfo(){
        Observable<String> versionInfo = netModel.checkVersionInfo(Config.PKID);

        Observable<String> appHistory = netModel.getAppHistory(Config.PKID, "1");

        // concat subscribes to versionInfo only after appHistory completes, so versionContent is
        // already set when configVersion builds the dialog. If appHistory errors, the chain ends
        // and the version check is never made.
        Observable.concat(appHistory,versionInfo).
                subscribeOn(Schedulers.newThread())       //在子线程中执行
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.getLogger().v(s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 1 counts as success, and any other code is ignored without
                            // notice.
                            if (jsonObject.getInt("code") == 1){
                                String data = jsonObject.getString("data");
                                if (data != null && !data.isEmpty()){

                                    // version check response
                                    if (data.contains("apkLowestVersion")){
                                        JSONObject j = new JSONObject(data);
                                        String lowestVersion = j.getString("apkLowestVersion");
                                        int apkVersion = j.getInt("apkVersion");
                                        viewVersion = j.getString("apkViewVersion");
                                        downloadUrl = j.getString("apkUrl");
                                        // apkLowestVersion arrives as a string and is parsed here,
                                        // while apkVersion is already read as an int.
                                        configVersion(Integer.parseInt(lowestVersion),apkVersion);

                                    }else{
                                        // update history response
                                        JSONArray dataArray = new JSONArray(data);
                                        if (dataArray != null && dataArray.length() > 0){
                                            JSONObject object = dataArray.getJSONObject(0);
                                            // Only the first entry, index 0, supplies the notes.
                                            versionContent = object.getString("updateContent");
                                        }

                                    }
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
    /**
     * Fetches the history alone and fills versionContent only. Unlike getVersionInfo, it expects
     * data to be a JSON array directly rather than a string to parse again.
     */
    private void getAppHistory(){
        netModel.getAppHistory(Config.PKID, "1")
                .subscribeOn(Schedulers.newThread())       //在子线程中执行
                .observeOn(AndroidSchedulers.mainThread())//在主线程中执行
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.getLogger().v(s);

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 1){
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data != null && data.length() > 0) {
                                    JSONObject object = data.getJSONObject(0);
                                    versionContent = object.getString("updateContent");
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }



    /**
     * Example: with lowestVersion 5 and apkVersion 8, an installed versionCode of 4 gives type 1
     * (forced), 6 gives type 2 (optional), and 8 or more gives type 0, which shows nothing.
     */
    private void configVersion(int lowestVersion, int apkVersion) {
        PackageManager manager=mContext.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 is enough because only versionCode is read from the result.
            info=manager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info.versionCode < lowestVersion){
            // forced update
            showVersionDialog(1);

        }else if (info.versionCode < apkVersion){
            // optional update
            showVersionDialog(2);

        }else{
            showVersionDialog(0);
        }
    }

    /**
     * Type 0 does nothing. Types 1 and 2 share one layout and differ only in whether the dialog
     * can be cancelled, the label of the quit button, and what quit does.
     */
    private void showVersionDialog(final int type){
        if (type == 0){

        }else{

            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.update_layout,null);
            final Dialog dialog = new Dialog(mContext, R.style.window_dialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(linearLayout);
            // 强制更新不能用返回键关掉，只能更新或退出
            dialog.setCancelable(type != 1);

            DisplayMetrics dm = new DisplayMetrics();
            mPresenter.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int heightPixels = dm.heightPixels;
            int width = dm.widthPixels;

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            // The dialog takes seven eighths of the screen width; for example, a 1080 px screen
            // gives 1080 - 135 = 945 px.
            lp.width = width - width/8; // 宽度
            dialogWindow.setAttributes(lp);

            dialog.show();

            TextView version = (TextView) linearLayout.findViewById(R.id.tv_version);
            TextView content = (TextView) linearLayout.findViewById(R.id.tv_content);
            TextView quit = (TextView) linearLayout.findViewById(R.id.quit);
            TextView confirm = (TextView) linearLayout.findViewById(R.id.confirm);
            // viewVersion is the display string from the version reply, not the numeric code
            // compared in configVersion.
            version.setText("V"+viewVersion+"版本更新");
            content.setText(versionContent);

            // For type 1 the quit button keeps its layout label, and pressing it finishes the
            // activity instead.
            if (type == 2){
                quit.setText("以后再说");
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    String downloadUrl2;
                    // The package is saved to a folder under external storage, created here if it
                    // is missing. mkdir creates only that last folder level.
                    File sdDir = Environment.getExternalStorageDirectory();
                    File f2 = new File(sdDir.getAbsolutePath()+"/CityBao");
                    if (!f2.exists()){
                        f2.mkdir();
                    }
                    if (!StringUtil.isEmpty(downloadUrl)){
                        // Example: a URL whose path contains download/x/app.apk gives the key
                        // download/x/app.apk. With no such segment, or no URL at all, a fixed
                        // default key is used.
                        int index = downloadUrl.indexOf("download/");
                        if (index != -1){
                            downloadUrl2 = downloadUrl.substring(index,downloadUrl.length());
                        }else{
                            downloadUrl2 = "download/citybao/app-release.apk";

                        }
                    }else{
                        downloadUrl2 = "download/citybao/app-release.apk";
                    }
                    // The local file is named after the app_name string plus .apk, and this object
                    // receives the download callbacks.
                    OSSHelper.downLoad(f2.getAbsolutePath() + "/" + mContext.getResources().getString(com.yongchun.library.R.string.app_name) + ".apk", mContext,HomeVersionModel.this,downloadUrl2);

                    // The progress dialog opens right after the download is started, and
                    // onProgress updates it through mHandler.
                    progress = new ProgressDialog(mContext);
                    progress.setMessage("下载中");
                    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progress.show();

                }
            });

            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (type == 1){
                        mPresenter.getActivity().finish();
                    }else{
                        // Saves the dismissal time in seconds since the epoch under NOWTIME.
                        // onSuccess later resets it to 0.
                        long now_time = new Date().getTime()/1000;
                        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("NowTime", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putLong("NOWTIME",now_time);
                        editor.commit();
                    }
                }
            });


        }



    }

    /**
     * Accepts the downloaded file only if it parses as a package with this app's package name and
     * the same set of signing certificates as the installed app. Missing info or a failed lookup
     * returns false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            if (!mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Comparing the signatures as sets ignores their order and any repeats.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * OSSHelper calls this with the saved file path. A null path or a mismatched package goes to
     * onFailure instead of the installer.
     */
    @Override
    public void onSuccess(String urlPath) {
        if (urlPath == null || !isSignedLikeInstalledApp(urlPath)) {
            onFailure();
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        // FLAG_ACTIVITY_NEW_TASK is set because mContext is not guaranteed to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + urlPath),
                "application/vnd.android.package-archive");
        mContext.startActivity(intent);
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("NowTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Setting NOWTIME to 0 clears the reminder time saved by the quit button.
        editor.putLong("NOWTIME",0);
        editor.commit();
    }

    /**
     * Progress may be reported off the main thread, so the value is posted to mHandler, which
     * updates the dialog on the thread the handler was created on.
     */
    @Override
    public void onProgress(int mProgress) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = mProgress;
        mHandler.sendMessage(msg);

    }

    @Override
    public void onNetWorkError() {
        Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure() {
        Toast.makeText(mContext, "下载失败！", Toast.LENGTH_SHORT).show();

    }

    /**
     * Handles only what == 1. For example, reports of 40 and then 100 set the bar to 40, then fill
     * it and dismiss the dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                progress.setProgress((Integer) msg.obj);
                if ((Integer)msg.obj == 100){
                    progress.dismiss();
                }
            }
        }
    };
}
