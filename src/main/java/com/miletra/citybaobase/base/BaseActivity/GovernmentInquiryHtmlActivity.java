/*
 * Shows a web page, whose address comes from the "mURL" intent extra, in a CacheWebView placed
 * inside mContainerRL, with the page title in the title bar and a progress dialog while loading.
 * When the main page or the cache listener reports a failure, the web view is swapped for an error
 * panel whose retry button builds a fresh web view with the shared mWebViewClient. Links
 * containing "tada:tel" open a confirm dialog, and the call is placed only when callPhoneOpen is
 * true; requestPermission and onRequestPermissionsResult set that flag. Back navigation walks the
 * web history before finishing, and double-tapping the title bar scrolls to the top.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.view.CacheWebView;

/**
 * H5加载页面
 */

public class GovernmentInquiryHtmlActivity extends BaseHtmlActivity {
    private final int REQUEST_CODE = 8;
    private static final String TAG = "BaseHtmlActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int QUEST_CODE_CALL_PHONE = 5;

    Animation animation1;
    Animation animation2;
    RelativeLayout common_head;
    /**
     * Error panel inflated without a parent, so it can be added to mContainerRL in place of the
     * web view whenever a load fails.
     */
    View mErrorRL;
    private Button mTryAgainB;
    private TextView mTitleTV;
    private String mTittle;
    private ImageView mCircle1IV;
    private ImageView mCircle2IV;
    /**
     * The web view currently in the container; a retry replaces it, so back, scroll and history
     * calls always act on the latest instance.
     */
    protected CacheWebView cacheWebView;
    private RelativeLayout mLoadRL;
    private RelativeLayout mContainerRL;
    private int width;
    private int height;
    // 最近两次点击标题栏的时间，用于双击检测
    private long[] mHits = new long[2];
    /**
     * Becomes true once CALL_PHONE is known to be granted and is never set back to false; the
     * dialog's OK button reads it at tap time.
     */
    private boolean callPhoneOpen = false;
    // 页面的WebViewClient，重试时新建的WebView也用它
    private WebViewClient mWebViewClient;



    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the Umeng analytics agent; it must stay paired with the onPause
        // call below.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void findView() {
        setContentView(R.layout.base_html);
        // Asked for before any link can be tapped, but the answer arrives later through
        // onRequestPermissionsResult, so callPhoneOpen may still be false for a while.
        requestPermission();
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
        common_head = (RelativeLayout) findViewById(R.id.common_head);
        mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
        common_head = (RelativeLayout) findViewById(R.id.head);
        mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
        mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);

        animation1 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate1);
        animation2 = AnimationUtils.loadAnimation(this, R.anim.html_load_rotate2);

        mErrorRL = View.inflate(this, R.layout.html_error, null);
        mErrorRL.setVisibility(View.GONE);
        mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
        mTryAgainB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorRL.setVisibility(View.VISIBLE);
                // Retrying builds a new CacheWebView with the same cache folder and "mURL" extra,
                // the same settings and WebViewClient, and it replaces whatever the container holds.
                cacheWebView = new CacheWebView(GovernmentInquiryHtmlActivity.this, getFilesDir().getAbsolutePath()+"/webcache",
                        true, getIntent().getStringExtra("mURL"));
                // 设置所有文件都缓存
                cacheWebView.setAll(true);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                cacheWebView.setLayoutParams(params);
                cacheWebView.clearWebViewCache();
                cacheWebView.getSettings().setDisplayZoomControls(false);
                cacheWebView.getSettings().setSavePassword(false);
                cacheWebView.getSettings().setSaveFormData(false);
                cacheWebView.getSettings().setSupportZoom(false);
                cacheWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // Reusing the stored client keeps tel-link handling and main-frame error handling
                // on retried pages; the field is assigned further down in findView, before any
                // retry click can occur.
                cacheWebView.setWebViewClient(mWebViewClient);
                cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {
                    @Override
                    public void htmlLoadFaild() {
                        Log.v("html", "htmlLoadFaild");
                        mErrorRL.setVisibility(View.VISIBLE);
                        mContainerRL.removeAllViews();
                        mContainerRL.addView(mErrorRL);
                    }

                    @Override
                    public void htmlLoadStart() {
                        Log.v("html", "htmlLoadStart");
                        showProgressDialog();
                    }

                    @Override
                    public void htmlLoadFinish() {
                        Log.v("html", "htmlLoadFinish");
                        hideProgressDialog();
                    }
                });
                // Clearing first leaves the container with exactly one child, dropping the error
                // panel or the old web view before the new one is added.
                mContainerRL.removeAllViews();
                mContainerRL.addView(cacheWebView);
            }
        });

        cacheWebView = new CacheWebView(this, getFilesDir().getAbsolutePath()+"/webcache",
                true, getIntent().getStringExtra("mURL"));
        // 设置所有文件都缓存
        cacheWebView.setAll(true);
        // MATCH_PARENT in both directions makes the web view fill the container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        cacheWebView.setLayoutParams(params);
        cacheWebView.clearWebViewCache();
        cacheWebView.getSettings().setDisplayZoomControls(false);
        // The same settings object as the getSettings() call above, kept in a local variable for
        // the remaining settings.
        final WebSettings webSettings = cacheWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);    //不支持缩放
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        /**
         * 监听超链接
         */
        cacheWebView.setWebViewClient(mWebViewClient = new WebViewClient(){

            // This overload is only delivered on API 23 and later, where WebResourceRequest
            // exists.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of the page itself (not of an image or other sub-resource) and in the
                // cache listener both swap the web view out for the same error panel.
                if (!request.isForMainFrame()) {
                    return;
                }
                mErrorRL.setVisibility(View.VISIBLE);
                mContainerRL.removeAllViews();
                mContainerRL.addView(mErrorRL);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Paired with hideProgressDialog in onPageFinished and in the cache listener's
                // finish callback.
                showProgressDialog();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
                // The document title is read once loading ends; a page without a title leaves the
                // bar empty or showing the URL, depending on what WebView returns.
                mTittle = view.getTitle();
                mTitleTV.setText(mTittle);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Clears the old page's title so it is not shown while the next page loads;
                // onPageFinished fills it in again.
                mTitleTV.setText("");
                Log.i("用户单击超连接====",url);
                String tag = "tada:tel";
                // Matches "tada:tel" anywhere in the URL; the number is everything after the last
                // slash, e.g. ".../tada:tel/12345" gives "12345", and a URL with no slash gives
                // the whole URL since lastIndexOf returns -1.
                if (url.contains(tag)) {
                    // call phone
                    final String mobile = url.substring(url.lastIndexOf("/") + 1);
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(GovernmentInquiryHtmlActivity.this).inflate(R.layout.dilog_for_tel,null);
                    TextView dilog_text = (TextView) layout.findViewById(R.id.dialog_text);
                    TextView phone_text = (TextView) layout.findViewById(R.id.phone_text);
                    dilog_text.setText("是否拨打电话");
                    phone_text.setText(""+mobile);
                    final Dialog dialog = new Dialog(GovernmentInquiryHtmlActivity.this);
                    // Android requires the no-title feature to be requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(layout);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = width-240;
                    lp.height = height/4;
                    lp.alpha = 1.0f;
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // The window ends up wrapping its content at full opacity.
                    dialogWindow.setAttributes(lp);
                    dialog.show();

                    TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
                    btnOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is checked when OK is tapped, so a permission granted after
                            // the dialog opened still lets the call go through.
                            if(callPhoneOpen){
                                teleCall(mobile,dialog);
                            }else{
                                Toast.makeText(GovernmentInquiryHtmlActivity.this,"权限被拒绝,需要到'设置->应用权限->电话'打开，否则你将无法使用该功能",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Returning true stops WebView from loading the tel URL itself.
                    return  true;

                } else {
                    // The default client returns false, so every other URL loads in this web view.
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }

        });
        // Cache-load callbacks for the first web view, mirroring the ones set on retried views: a
        // failure shows the error panel, start and finish toggle the progress dialog.
        cacheWebView.setHtmlLoadListner(new
            CacheWebView.HtmlLoadListner() {

                @Override
                public void htmlLoadFaild() {
                    Log.v("html", "htmlLoadFaild");
                    mErrorRL.setVisibility(View.VISIBLE);
                    mContainerRL.removeAllViews();
                    mContainerRL.addView(mErrorRL);
                }
                @Override
                public void htmlLoadStart() {
                    Log.v("html", "htmlLoadStart");
                    showProgressDialog();
                }

                @Override
                public void htmlLoadFinish() {
                    Log.v("html", "htmlLoadFinish");
                    hideProgressDialog();

                }
            });
        // Added only after settings, client and listener are in place.
        mContainerRL.addView(cacheWebView);
    }

    /**
     * ACTION_CALL dials at once without opening the dialer and needs CALL_PHONE, which callers
     * confirm through callPhoneOpen; "12345" becomes the URI "tel:12345", and the dialog is
     * dismissed after the call activity starts.
     */
    private void teleCall(String moblie, Dialog dialog) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel" + ":" + moblie);
        intent.setData(data);
        startActivity(intent);
        dialog.dismiss();
    }

    @Override
    protected void setDate() {
    }

    /**
     * Relies on findView having run first, since it uses common_head and cacheWebView.
     */
    @Override
    protected void control() {
        common_head.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //连续点击两下，WebView向上滑动至页面顶端
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                //双击监听
                if (mHits[mHits.length - 1] - mHits[0] < 500) {
                    cacheWebView.scrollTo(0, 0);
                }

            }
        });
    }

    @Override
    public void back(View view) {
        // Title-bar back button: steps back in web history while there is any, otherwise closes
        // with the slide animation.
        if (cacheWebView.canGoBack())
            cacheWebView.goBack();
        else {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * 点击返回到webview上一页，而不是Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled here, so the web history step or finish
        // runs on key down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cacheWebView.canGoBack())
                cacheWebView.goBack();//返回上一页面
            else {
                finish();
                // Called right after finish so the slide animation is used for this exit.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cacheWebView.canGoBack())
            cacheWebView.goBack();
        else {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    //--------------------请求权限---------------------
    public void requestPermission(){
        // Runtime permissions exist only from Android M (API 23); below that, CALL_PHONE granted
        // in the manifest applies from install.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            //检查是否有拨打电话的权限
            int permission_phone = ContextCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE);
            if (permission_phone != PackageManager.PERMISSION_GRANTED){
                //没有权限，申请权限。
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, QUEST_CODE_CALL_PHONE);
            }else{
                //有权限啦

                callPhoneOpen = true;
            }

        }else{
            // 低于M的系统安装时已授予权限
            callPhoneOpen = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == QUEST_CODE_CALL_PHONE) {
            // An empty result array, as when the request is interrupted, is treated as a denial
            // and only shows the toast; callPhoneOpen stays unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //有权限啦

                callPhoneOpen = true;
                Toast.makeText(this, "拨打电话权限已打开", Toast.LENGTH_SHORT).show();
            }else{

                Toast.makeText(this, "权限被拒绝,需要到'设置->应用权限->电话'打开，否则你将无法使用该功能", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
