/*
 * Shows the installed app version and a contact number, checks a server for newer builds, and can
 * download an APK and launch its install. findView builds the Retrofit client that getVersionInfo
 * needs, so it must run before setDate, which starts the first check. control wires the taps that
 * re-run the check, open AboutHtmlActivity or dial the number. Server replies fill viewVersion,
 * downloadUrl and versionContent; configVersion compares them with the installed versionCode, and
 * showVersionDialog offers a download through OSSHelper, whose progress and result callbacks
 * return to this activity. A second request path through HttpProxy fills mList and the version
 * badge via success.
 */
package com.miletra.citybaobase.setting.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.oss.OSSHelper;
import com.miletra.citybaobase.base.oss.OSSInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.setting.adapter.AppInformationAdapter;
import com.miletra.citybaobase.setting.bean.updateContentBean;
import com.miletra.standard.homepage.net.HomeNetModel;
import com.miletra.standard.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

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

public class AboutActivity extends BaseActivity implements NetWorkInterface ,OSSInterface{
    private String mPageName = "关于";
    private TextView mTitle;
    private TextView mVersion;
    private TextView mPhone;
    private TextView mAboutTV;
    private TextView mUpdate;
    private TextView mAppNum;
    RelativeLayout layout;
    private ListView listView;
    private RelativeLayout newUpdate;
    private static final String TAG = "AboutActivity";
    /**
     * Written by checkVersion with the installed versionCode.
     */
    private int appVersionCode;
    /**
     * Written by checkVersion with the server's apkNo.
     */
    private int appNo;
    private ImageView mNewAttention;
    private Dialog dialog;
    LayoutInflater inflaterDl;
    private AppInformationAdapter mAdapter;
    private int heigth ,width;
    private String apkViewNo;
    private HomeNetModel netModel;
    /**
     * Update notes taken from the first entry of the history response; used as the body text of
     * the update dialog.
     */
    private String versionContent;
    /**
     * Lets showVersionDialog skip the first update prompt it would raise. It is set to false only
     * there, so every later type 1 or type 2 result shows the dialog.
     */
    private boolean isFirst=true;
    /**
     * viewVersion and downloadUrl come from the version-info reply in getVersionInfo. They are
     * read when the update dialog is built and when its confirm button is pressed.
     */
    private String viewVersion;
    private String downloadUrl;
    /**
     * Created each time the user confirms a download. mHandler and the failure callbacks update it
     * and dismiss it.
     */
    private ProgressDialog progress;
    @Override
    public void onSuccess(String urlPath) {
        Log.v("OSSDownLoad","开始安装");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + urlPath), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onProgress(int mProgress) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = mProgress;
        mHandler.sendMessage(msg);
    }
    /**
     * This Handler is built when the activity object is constructed, so it binds to the main
     * looper and handleMessage runs there. Only what = 1 is handled: obj holds the Integer
     * percent, and the dialog closes when it reaches exactly 100.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Log.v("OSSDownLoad", "" + msg.obj);
                progress.setProgress((Integer) msg.obj);
                if ((Integer) msg.obj == 100) {
                    progress.dismiss();
                }
            }
        }
    };

    @Override
    public void onNetWorkError() {
        progress.dismiss();
        Toast.makeText(this,"下载失败！",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure() {
        progress.dismiss();
        Toast.makeText(this,"下载失败！",Toast.LENGTH_SHORT).show();
    }

    /**
     * Rows for the list in the update_now_layout dialog. success appends up to three entries per
     * history reply and never clears the list, so a repeated reply adds more rows.
     */
    private ArrayList<updateContentBean> mList = new ArrayList<>();
    @Override
    protected void findView() {
        setContentView(R.layout.about_layout);
        mTitle = (TextView)findViewById(com.yongchun.library.R.id.title);
        mVersion = (TextView)findViewById(R.id.version_no);
        mPhone = (TextView)findViewById(R.id.take_phone);
        mAboutTV = (TextView)findViewById(R.id.mAbout);
        mUpdate = (TextView)findViewById(R.id.mUpdate);
        mAppNum = (TextView)findViewById(R.id.app_num);
        newUpdate = (RelativeLayout)findViewById(R.id.newUpdate);
        mNewAttention = (ImageView)findViewById(R.id.ic_new_attention);

        // Builds netModel here so that getVersionInfo, first called from setDate, has a client to
        // use.
        initNetModel();
    }

    /**
     * 获取app历史版本信息
     */
    void getAppHistory(){
        // The body is plain JSON text, not AES-encoded. The trailing 1 passed to makePost is the
        // action code that success uses to route the reply.
        JSONObject json=new JSONObject();
        try {
            json.put("appId",Config.APPID);
            json.put("appType",1);
            Log.v(TAG, "加密前==>" + json.toString());
            String s=json.toString();
            Log.v(TAG, "加密后==>" + s);
            new HttpProxy().makePost(this, s, "http://api.appserver.example:8062/web/app/versions", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initNetModel()
    {
        // The scalars converter is registered first, so HomeNetModel calls that return String
        // receive the raw body. Gson handles any other return type.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(HomeNetModel.class);
    }

    /**
     * 检查版本
     */
    void checkAppVersion(){
        // Only appId is sent, and it is AES-encoded. Action code 2 routes the reply to the
        // decrypting branch of success.
        JSONObject json=new JSONObject();
        try {
            json.put("appId",Config.APPID);
            Log.v(TAG, "加密前==>" + json.toString());
            String encode = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + encode);
            new HttpProxy().makePost(this, encode, "http://api.appserver.example:8062/web/app/info", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 用户版本比较
     * @param mApkLowestNo  必须更新版本
     * @param mpkNo 可升级版本
     */
    private void checkVersion(int mApkLowestNo,int mpkNo) {
        // Compares the installed versionCode with mpkNo. When the installed code is lower, it
        // shows "V" plus apkViewNo and the new-version icon; otherwise it hides both. For example,
        // installed 12 with apkNo 14 shows the badge.
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.v(TAG, "当前版本号" + info.versionCode);
        appVersionCode = info.versionCode;
        appNo = mpkNo;
        if (info.versionCode < mpkNo) {
            mAppNum.setText("V" + apkViewNo);
            mAppNum.setVisibility(View.VISIBLE);
            mNewAttention.setVisibility(View.VISIBLE);
        } else {
            mNewAttention.setVisibility(View.INVISIBLE);
            mAppNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void setDate() {
        mTitle.setText("关于");
        inflaterDl = LayoutInflater.from(this);
        // Inflates the history-list dialog once. Its ListView is bound to mList through mAdapter,
        // so later notifyDataSetChanged calls redraw it.
        layout = (RelativeLayout) inflaterDl.inflate(R.layout.update_now_layout, null);
        listView = (ListView) layout.findViewById(R.id.app_information);
        //对话框
        dialog = new Dialog(this, R.style.window_dialog);
        //去除标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        mAdapter = new AppInformationAdapter(this,mList);
        listView.setAdapter(mAdapter);
        // Starts the update check as soon as the page is filled in. isFirst stops this automatic
        // run from raising its first update prompt.
        getVersionInfo();
        //获取当前版本号
        // 获取packagemanager的实例
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Shows versionName, the display string. The update logic compares the integer versionCode
        // instead.
        mVersion.setText(info.versionName);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        System.out.println("heigth : "+dm.heightPixels);
        System.out.println("width : "+dm.widthPixels);
        // Stores the screen size in the heigth and width fields. The dialog code measures the
        // screen again on its own.
        heigth = dm.heightPixels;
        width = dm.widthPixels;
    }

    @Override
    protected void control() {
        newUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual check re-runs both requests. Once isFirst has been cleared, an
                // available update raises the dialog.
                getVersionInfo();
            }
        });
        mAboutTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AboutActivity.this,AboutHtmlActivity.class);
                // Passes the page address in the mURL extra, which AboutHtmlActivity loads.
                i.putExtra("mURL", "http://api.appserver.example:8062/web/csb/about/versiondes.html?appId="+Config.PKID+"&appType=1");
                startActivity(i);
            }
        });
        mPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user confirms first; dialing happens only from the positive button.
                AlertDialog.Builder builder=new AlertDialog.Builder(AboutActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("温馨提示").setMessage("将要拨打电话: 0000-0000000");
                builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the call grant this tap only asks for it; a later tap calls.
                        if (ContextCompat.checkSelfPermission(AboutActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // Request code 1 identifies this permission request when the result
                            // comes back.
                            ActivityCompat.requestPermissions(AboutActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                            return;
                        }
                        // ACTION_CALL dials directly, which is why CALL_PHONE is checked above.
                        // Any exception from startActivity is caught and printed.
                        Uri uri=Uri.parse("tel:0000-0000000");
                        Intent call=new Intent(Intent.ACTION_CALL,uri);
                        try {
                            startActivity(call);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }
    public void back(View view) {
        finish();
    }

    @Override
    public void success(String s, int action) {
        // action matches the last argument given to HttpProxy.makePost: 2 comes from
        // checkAppVersion and 1 from getAppHistory.
        if (action == 2) {
            Log.v(TAG, "2原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                // errCode 0 means success; any other value shows errMsg as a toast. In this
                // branch, data holds AES-encoded JSON with apkLowestNo, apkViewNo and apkNo.
                if (j.getInt("errCode") == 0) {
                    if (!j.getString("data").isEmpty()) {
                        String str = AES.decode(j.getString("data"));
                        Log.v(TAG, "str======》" + str);
                        JSONObject mJson = new JSONObject(str);
                        int mApkLowestNo = mJson.getInt("apkLowestNo");
                        // apkViewNo must be set before checkVersion runs, because that method
                        // shows it in the badge.
                        apkViewNo = mJson.getString("apkViewNo");
                        int mpkNo = mJson.getInt("apkNo");
                        checkVersion(mApkLowestNo,mpkNo);
                    }
                } else {
                    Toast.makeText(this, j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action == 1) {
            Log.v(TAG, "2原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("errCode") == 0) {
                    if (!j.getString("data").isEmpty()) {
                        String str = j.getString("data");
                        Log.v(TAG, "str>>>>>>>>>>>>" + str);
                        // Here data is the plain JSON text of an array. Only the "list" of its
                        // first element is read.
                        JSONArray aa = new JSONArray(str);
                        if (aa.length() == 0) {
                            Log.v(TAG, "aa=====" + aa);
                        } else {
                            JSONObject o = (JSONObject) aa.opt(0);
                            JSONArray array1 = o.getJSONArray("list");
                            Gson g = new Gson();
                            // Copies at most three entries: a list of 5 gives rows 0 to 2, and a
                            // list of 2 gives both rows.
                            if(array1.length()>=3){
                                for (int i = 0;i < 3; i++) {
                                    updateContentBean bean = g.fromJson(array1.get(i).toString(), updateContentBean.class);
                                    mList.add(bean);
                                }
                            }else{
                                for (int i = 0;i < array1.length(); i++) {
                                    updateContentBean bean = g.fromJson(array1.get(i).toString(), updateContentBean.class);
                                    mList.add(bean);
                                }
                            }
                            //刷新更新信息
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(this, j.getString("errMsg"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String s, int action) {
    }

    /**
     * 获取更新列表信息
     */
    public void getVersionInfo() {
        // Both requests use Config.PKID; the history call also sends "1".
        Observable<String> checkVersionInfo = netModel.checkVersionInfo(Config.PKID);
        // concat subscribes to appHistory first and to checkVersionInfo only after it completes.
        // So versionContent is set before configVersion opens a dialog that shows it. If
        // appHistory errors, concat stops and the version check does not run.
        Observable<String> appHistory = netModel.getAppHistory(Config.PKID, "1");

        //合并
        Observable.concat(appHistory, checkVersionInfo)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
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
                            // observeOn puts this on the main thread, so it can touch views. code
                            // 1 means success. The two reply shapes are told apart by whether data
                            // contains apkLowestVersion: if so it is the version-info object,
                            // otherwise the history array.
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 1) {

                                String data = jsonObject.getString("data");
                                if (data != null && !data.isEmpty()) {
                                    if (data.contains("apkLowestVersion")) {
                                        JSONObject j = new JSONObject(data);
                                        String lowestVersion = j.getString("apkLowestVersion");
                                        int apkVersion = j.getInt("apkVersion");
                                        viewVersion = j.getString("apkViewVersion");
                                        downloadUrl = j.getString("apkUrl");
                                        // apkLowestVersion arrives as a string and is parsed to
                                        // int; apkVersion arrives as an int.
                                        configVersion(Integer.parseInt(lowestVersion), apkVersion);

                                    } else {
                                        JSONArray dataArray = new JSONArray(data);
                                        if (dataArray != null && dataArray.length() > 0) {
                                            JSONObject object = dataArray.getJSONObject(0);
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
     * 用户版本比较
     *
     * @param lowestVersion 必须更新版本
     * @param apkVersion       可升级版本
     */

    private void configVersion(int lowestVersion, int apkVersion) {
        //先检查是否是特别强私的版本更新
        PackageManager manager = this.getPackageManager();
        // There are three outcomes, decided by the installed versionCode. Below lowestVersion
        // gives a forced dialog (type 1); otherwise, below apkVersion gives an optional one (type
        // 2); otherwise a toast and type 0. Example with lowest 10 and apk 12: installed 9 gives
        // 1, 11 gives 2, and 12 gives 0. The lowest check comes first, so the forced dialog wins
        // when both hold.
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info.versionCode < lowestVersion)
        {
            mAppNum.setText("V" + viewVersion);
            mAppNum.setVisibility(View.VISIBLE);
            mNewAttention.setVisibility(View.VISIBLE);
            showVersionDialog(1);
        } else if (info.versionCode < apkVersion)
        {
            mAppNum.setText("V" + viewVersion);
            mAppNum.setVisibility(View.VISIBLE);
            mNewAttention.setVisibility(View.VISIBLE);
            showVersionDialog(2);
        } else
        {
            mNewAttention.setVisibility(View.INVISIBLE);
            mAppNum.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
            // Type 0 does nothing in showVersionDialog and leaves isFirst unchanged.
            showVersionDialog(0);
        }

    }

    /**
     * 显示dialog
     */
    private void showVersionDialog(final int type) {
        // Only types 1 and 2 build a dialog, and the first such call just clears isFirst.
        if (type != 0) {
            if (isFirst) {
                isFirst = false;
            } else {
                // A fresh dialog is built on every call, separate from the dialog field made in
                // setDate. Being a final local lets the click handlers dismiss this one.
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(AboutActivity.this).inflate(R.layout.update_layout, null);
                final Dialog dialog = new Dialog(AboutActivity.this, R.style.window_dialog);
                //去除标题栏
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(linearLayout);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int heightPixels = dm.heightPixels;
                int width = dm.widthPixels;
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The dialog spans six sevenths of the screen width: 1080 px gives 1080 - 154 =
                // 926.
                lp.width = width - (width / 7);

                dialogWindow.setAttributes(lp);
                // The dialog is shown before its text views are filled; setText afterwards still
                // updates what is on screen.
                dialog.show();
                TextView version = (TextView) linearLayout.findViewById(R.id.tv_version);
                TextView content = (TextView) linearLayout.findViewById(R.id.tv_content);
                TextView quit = (TextView) linearLayout.findViewById(R.id.quit);
                TextView confirm = (TextView) linearLayout.findViewById(R.id.confirm);
                version.setText("V" + viewVersion + "版本更新");
                content.setText(versionContent);
                // Type 2 relabels the quit button; type 1 keeps the layout's label.
                if (type == 2) {
                    quit.setText("以后再说");
                }
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                        // The APK goes to a CityBao folder at the root of external storage,
                        // created with mkdir if missing. The file name is the app_name string plus
                        // ".apk".
                        File sdDir = Environment.getExternalStorageDirectory();
                        File f2 = new File(sdDir.getAbsolutePath() + "/CityBao");
                        if (!f2.exists())
                        {
                            f2.mkdir();
                        }
                        String downloadUrl2=null;
                        // OSSHelper is given a path starting at "download/". Everything from that
                        // marker on is kept, e.g. ".../files/download/a/b.apk" becomes
                        // "download/a/b.apk". An empty URL, or one without the marker, falls back
                        // to the fixed default path.
                        if (!StringUtil.isEmpty(downloadUrl)) {
                            int index = downloadUrl.indexOf("download/");
                            if (index != -1) {
                                downloadUrl2 = downloadUrl.substring(index, downloadUrl.length());
                            } else {
                                downloadUrl2 = "download/citybao/app-release.apk";
                            }
                        } else {
                            downloadUrl2 = "download/citybao/app-release.apk";
                        }

                        OSSHelper.downLoad(f2.getAbsolutePath()+"/"+
                                getResources().getString(com.yongchun.library.R.string.app_name) + ".apk",AboutActivity.this,AboutActivity.this,downloadUrl2);

                        // The progress dialog is created and shown right after the download call.
                        // mHandler and the failure callbacks use this field.
                        progress=new ProgressDialog(AboutActivity.this);
                        progress.setMessage("下载中");
                        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progress.show();


                    }
                });

                quit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // For a forced update (type 1), declining closes the About page. For an
                        // optional one, the current time is saved under NOWTIME in the NowTime
                        // preferences.
                        if (type == 1) {
                            finish();
                        } else {
                            // getTime returns milliseconds, so dividing by 1000 stores whole
                            // seconds.
                            long now_time = new Date().getTime() / 1000;
                            SharedPreferences mSharedPreferences = getSharedPreferences("NowTime", MODE_PRIVATE);//私有数据
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putLong("NOWTIME", now_time);
                            editor.commit();
                        }
                    }
                });
            }
        }
    }
}
