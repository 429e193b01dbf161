/*
 * Shows a web page from the "mURL" intent extra in a caching web view, titles the screen from the
 * "mTitle" extra, and lets the user share the page. findView builds the web view and its load
 * listener. Load start and finish show and hide the progress dialog. A failed load swaps the
 * container's content for an error layout, whose retry button rebuilds the web view the same way.
 * When a page under the content prefix finishes loading, getIntoDalimaintittle posts its URL to a
 * title service, and success stores the returned mainTitle, which the share dialog set up in
 * control uses as the shared title. Back navigation walks the web history first and finishes the
 * activity only when none is left.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.sharesdk.demo.ShareDialog;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.CacheWebView;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Html页面类（支持缓存）
 *
 *
 */
public class IntoDaliHtmlActivity extends BaseActivity  implements NetWorkInterface{
	/**
	 * Log tag for the verbose logs written in findView and success.
	 */
	private static final String TGA = "IntoDaliHtmlActivity";
	View mErrorRL;
	private TextView mTitleTV;
	protected CacheWebView cacheWebView;
	private RelativeLayout mContainerRL;
	private RelativeLayout mLoadRL;
	Animation animation1;
	Animation animation2;
	private ImageView mCircle1IV,mCircle2IV;
	private Button mTryAgainB;
	/**
	 * A new dialog is built on each tap of share3; the field lets the cancel and item listeners
	 * dismiss the one currently shown.
	 */
	ShareDialog shareDialog;
	/**
	 * Visible only after a page under the content prefix finishes loading, and hidden after any
	 * other page.
	 */
	private ImageView share3;
	/**
	 * Set only by success from a reply with errCode 0, so it is null until the first such reply
	 * and is then used as the share title.
	 */
	private String mainTitle;

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics library
		// can pair start and end.
		MobclickAgent.onPageStart("IntoDaliHtmlActivity"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntoDaliHtmlActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void findView() {
		setContentView(R.layout.into_dali_layout);
		mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
		share3 = (ImageView) findViewById(R.id.share3);
		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
		mLoadRL=(RelativeLayout) findViewById(R.id.mLoadRL);
		mCircle1IV=(ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV=(ImageView) findViewById(R.id.mCircle2IV);
		animation1 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate2);
		// Inflated without a parent; it enters mContainerRL only when a load fails, replacing the
		// web view.
		mErrorRL=View.inflate(this, R.layout.html_error, null);
		mErrorRL.setVisibility(View.GONE);
		Log.v(TGA,"IntoDaliHtmlActivity======="+getIntent().getStringExtra("mURL"));
		mTryAgainB=(Button) mErrorRL.findViewById(R.id.mTryAgainB);
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorRL.setVisibility(View.VISIBLE);
				// Retry builds a fresh web view over the same cache directory and URL instead of
				// reloading the failed one, then swaps it into the container.
				cacheWebView = new CacheWebView(IntoDaliHtmlActivity.this,
						getFilesDir().getAbsolutePath()+"/webcache", true, getIntent().getStringExtra("mURL"));
				cacheWebView.setAll(true);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				cacheWebView.setLayoutParams(params);
				// The web cache is cleared on every construction, so each new web view starts with
				// an empty cache.
				cacheWebView.clearWebViewCache();
				cacheWebView.getSettings().setDisplayZoomControls(false);

				cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

					@Override
					public void htmlLoadFaild() {
						Log.v("html","htmlLoadFaild");
						mErrorRL.setVisibility(View.VISIBLE);
						mContainerRL.removeAllViews();
						mContainerRL.addView(mErrorRL);
					}

					@Override
					public void htmlLoadStart() {
						Log.v("html","htmlLoadStart");
						showProgressDialog();
					}

					@Override
					public void htmlLoadFinish() {
						Log.v("html","htmlLoadFinish");
						// getUrl can be null before a page is committed, so the null check guards
						// startsWith; only pages under this prefix trigger the title request and
						// show the share button.
						if (cacheWebView.getUrl()!=null&&cacheWebView.getUrl().startsWith("http://content.example/")){
							getIntoDalimaintittle();
							share3.setVisibility(View.VISIBLE);
						}else{
							share3.setVisibility(View.GONE);
						}
						hideProgressDialog();
					}
				});
				// Removing the error layout first leaves the new web view as the container's only
				// child.
				mContainerRL.removeAllViews();
				mContainerRL.addView(cacheWebView);
			}
		});
		// The cache path is the app files directory plus "/webcache", e.g. "/x/files" gives
		// "/x/files/webcache".
		cacheWebView = new CacheWebView(this,
				getFilesDir().getAbsolutePath()+"/webcache", true, getIntent().getStringExtra("mURL"));
		cacheWebView.setAll(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		cacheWebView.setLayoutParams(params);
		cacheWebView.clearWebViewCache();
		cacheWebView.getSettings().setDisplayZoomControls(false);

		cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

			@Override
			public void htmlLoadFaild() {
				Log.v("html","htmlLoadFaild");
				mErrorRL.setVisibility(View.VISIBLE);
				mContainerRL.removeAllViews();
				mContainerRL.addView(mErrorRL);
			}

			@Override
			public void htmlLoadStart() {
				Log.v("html","htmlLoadStart");
				showProgressDialog();
			}

			@Override
			public void htmlLoadFinish() {
				Log.v("html","htmlLoadFinish");
				if (cacheWebView.getUrl()!=null&&cacheWebView.getUrl().startsWith("http://content.example/")){
					getIntoDalimaintittle();
					share3.setVisibility(View.VISIBLE);
				}else{
					share3.setVisibility(View.GONE);
				}
				hideProgressDialog();
			}
		});
		mContainerRL.addView(cacheWebView);
	}

	@Override
	protected void setDate() {
		// A missing extra gives null, which TextView shows as empty text.
		mTitleTV.setText(getIntent().getStringExtra("mTitle"));

	}

	@Override
	protected void control() {
		share3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog = new ShareDialog(IntoDaliHtmlActivity.this);
				shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
						String url = URLEncoder.encode(cacheWebView.getUrl());
						// The share link wraps the encoded page URL together with the city and
						// Config.APPID.
						String shareUrl = "http://www.portal.example:3000/web/common/shareModule.html?url="+url+"&city=zaozhuang&appId="+ Config.APPID+"&moduleId=412074EA9CEFA5CB198C9EE0FBB65F64";
						if (map.get("ItemText").equals("微信好友")) {// 微信分享
							// Without the app installed, a toast is shown and the return skips
							// dismiss, so the dialog stays open.
							if (!isWebchatAvaliable()) {
								Toast.makeText(IntoDaliHtmlActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
								return;
							}
							WeChatManager wcmanager = new WeChatManager(IntoDaliHtmlActivity.this);
							WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) wcmanager.getShareContentWebpag(mainTitle,"",
									shareUrl, null);
							wcmanager.shareByWebchat(webpag, 0); // 分享到聊天界面
						} else if (map.get("ItemText").equals("微信朋友圈")) {
							if (!isWebchatAvaliable()) {
								Toast.makeText(IntoDaliHtmlActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
								return;
							}
							WeChatManager wcmanager = new WeChatManager(IntoDaliHtmlActivity.this);
							WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) wcmanager.getShareContentWebpag(mainTitle,"",
									shareUrl, null);
							wcmanager.shareByWebchat(webpag, 1); // 分享到朋友圈
						} else if(map.get("ItemText").equals("新浪微博")){
							Intent intent=new Intent(IntoDaliHtmlActivity.this, SinaShareActivity.class);
							intent.putExtra("sina_type",1);
							// Title and link are joined with no separator, e.g. title "T" and link
							// "L" give "TL".
							intent.putExtra("content",mainTitle+shareUrl);
							startActivity(intent);
						}
						shareDialog.dismiss();
					}
				});
			}
		});
	}
	/**
	 * The package manager throws when the package is not installed; that exception, like any
	 * other, is caught and turned into false.
	 */
	private boolean isWebchatAvaliable() {
		try {
			getPackageManager().getPackageInfo("com.tencent.mm",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the same history-first rule as the back branch of onKeyDown.
	 */
	public void back(View v) {
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void getIntoDalimaintittle(){

		JSONObject json = new JSONObject();
		try {
			json.put("regionCode", Config.REGION_CODE);
			json.put("appId", Config.APPID);
			// getUser's result is dereferenced directly to read the token.
			json.put("userToken", UserInfoManager.getUser(this).getUserToken());
			// The URL is encoded here as well, as in the share link, so it travels as one field
			// value.
			json.put("url", URLEncoder.encode(cacheWebView.getUrl()));

			HttpProxy mHttpProxy = new HttpProxy();
			// Request id 1 is passed, but success ignores its action argument, so every reply it
			// receives is treated as a title reply.
			mHttpProxy.makePost(IntoDaliHtmlActivity.this, json.toString(), "http://www.portal.example:3000/intoDali/getTitle", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Back is consumed here; every other key goes on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cacheWebView.canGoBack()) {
				cacheWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Returning true marks back as handled, so super.onKeyDown is not reached for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public void success(String result, int action) {
		try {
			// Expected shape is {"errCode":0,"data":...}; getString returns the text of "data"
			// whether it is a string or a nested object, and that text is then parsed again to
			// read mainTitle.
			JSONObject j = new JSONObject(result);
			int errcode = j.getInt("errCode");
			switch(errcode){
				case 0:
					String s = j.getString("data");
					Log.v(TGA,"获得的数据==="+s);
					JSONObject j2 = new JSONObject(s);
					mainTitle = j2.getString("mainTitle");
					break;
				default:
					// Any other code leaves mainTitle at its previous value.
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void failed(String msg, int requestId) {

	}
}
