/*
 * Shows a vote web page in a caching WebView and lets its script drive the screen. findView builds
 * the view; it appends the user token to the "mURL" extra when someone is logged in, or else opens
 * a non-cancelable login dialog. Load callbacks toggle a spinning overlay, and on success they
 * call the page's fillContent with the token. Page script calls the JSkit bridge, which posts
 * messages to mHandler so the title change or share dialog runs on the main thread. The share
 * dialog builds a wrapped share link and hands it to WeChat or the Sina share screen.
 */
package com.miletra.citybaobase.vote.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.sharesdk.demo.ShareDialog;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.view.CacheWebView;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import java.net.URLEncoder;
import java.util.HashMap;

public class VoteHtmlActivity extends BaseActivity {

	public static final String TAG = "VoteHtmlActivity";
	/**
	 * Base of the shared vote page; a record id is appended directly after "id=" before use.
	 */
	private static final String mUrl = "http://vote.example:8556/web/csb/vote/vote_share.html?id=";
	CacheWebView cacheWebView;
	private TextView mTitleTV;
	private RelativeLayout mContainerRL;
	private RelativeLayout mLoadRL;
	private ImageView mCircle1IV;
	private ImageView mCircle2IV;
	Animation animation1;
	Animation animation2;
	View mErrorRL;
	private TextView mTitle;
	Button mTryAgainB;
	private TextView mRightTV;
	/**
	 * Rebuilt on each ShareQuestionnaire call; its listeners dismiss this field's current
	 * instance.
	 */
	ShareDialog shareDialog;

	@Override
	protected void onResume() {
		super.onResume();
	};

	/**
	 * Called by the base activity to build the screen, so the WebView, its listeners and any login
	 * prompt are all set up here.
	 */
	@Override
	protected void findView() {
		setContentView(R.layout.base_html);
		mTitle = (TextView) findViewById(R.id.mRightTV);
		mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
		mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
		animation1 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate2);
		// Same view id as mTitle above, so setDate's "myjoin" text lands on the button that opens
		// MyVoteActivity.
		mRightTV = (TextView) findViewById(R.id.mRightTV);
		if (UserInfoManager.getUser(this) != null) {
			mRightTV.setVisibility(View.VISIBLE);
		}
		mRightTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VoteHtmlActivity.this, MyVoteActivity.class);
				startActivity(intent);
			}
		});

		// Inflated detached; it only enters the layout when a load fails and replaces the WebView
		// in mContainerRL.
		mErrorRL = View.inflate(this, R.layout.html_error, null);
		mErrorRL.setVisibility(View.GONE);
		mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
		mTryAgainB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				mErrorRL.setVisibility(View.VISIBLE);

				// A retry builds a fresh WebView instead of reloading the old one, again appending
				// the current user's token to the "mURL" extra.
				cacheWebView = new CacheWebView(VoteHtmlActivity.this,
						getFilesDir().getAbsolutePath() + "/webcache", true,
						getIntent().getStringExtra("mURL")
								+ UserInfoManager.getUser(
										VoteHtmlActivity.this).getUserToken());

				{
					cacheWebView.setAll(true);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					cacheWebView.setLayoutParams(params);
					cacheWebView.clearWebViewCache();
					cacheWebView.getSettings().setDisplayZoomControls(false);

				}
				// Registered under the same "CityBao" name as the first WebView, so the reloaded
				// page reaches the same bridge.
				cacheWebView.addJavascriptInterface(new JSkit(VoteHtmlActivity.this), "CityBao");

				cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

					@Override
					public void htmlLoadStart() {
						Log.v("html", "htmlLoadStart");
						mLoadRL.setVisibility(View.VISIBLE);
						mCircle1IV.startAnimation(animation1);
						mCircle2IV.startAnimation(animation2);

					}

					@Override
					public void htmlLoadFinish() {
						Log.v("html", "htmlLoadFinish");
						mLoadRL.setVisibility(View.INVISIBLE);
						mCircle1IV.clearAnimation();
						mCircle2IV.clearAnimation();
						cacheWebView.loadUrl("javascript:fillContent('"
								+ UserInfoManager.getUser(VoteHtmlActivity.this).getUserToken() + "')");
					}

					@Override
					public void htmlLoadFaild() {
						Log.v("html", "aaaaaa");

						mErrorRL.setVisibility(View.VISIBLE);
						mContainerRL.removeAllViews();
						mContainerRL.addView(mErrorRL);

					}
				});

				// mContainerRL is assigned further down in findView, but this runs only on a
				// click, after findView has finished.
				mContainerRL.removeAllViews();
				mContainerRL.addView(cacheWebView);
			}
		});

		mTitleTV = (TextView) findViewById(R.id.mTitleTV);

		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);

		// The token is appended only when a user exists; otherwise the bare URL loads behind the
		// login dialog.
		if (UserInfoManager.getUser(this) != null) {
			cacheWebView = new CacheWebView(this, getFilesDir()
					.getAbsolutePath() + "/webcache", true,
					getIntent().getStringExtra("mURL")
							+ UserInfoManager.getUser(this).getUserToken());
		} else {

			cacheWebView = new CacheWebView(this, getFilesDir()
					.getAbsolutePath() + "/webcache", true,
					getIntent().getStringExtra("mURL"));
		}
		Log.v("html", getIntent().getStringExtra("mURL")
				+ UserInfoManager.getUser(this));

		// With no user, the dialog cannot be dismissed by back or outside touches; both buttons
		// finish this activity.
		if (UserInfoManager.getUser(this) == null) {
			final View lonV = View.inflate(this, R.layout.vote_login, null);
			final AlertDialog ad = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_DARK).setCancelable(false)
					.setView(lonV).create();

			ad.show();
			TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
			mLogB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A stored click count below 5 opens the code login, otherwise the regular
					// login; for example count 4 goes to CodeLoginActivity and 5 to LoginActivity.
					if (CityBaoApplication.getApplication()
							.getSharedPreferencesUserClickCount() < 5) {
						startActivity(new Intent(VoteHtmlActivity.this,
								CodeLoginActivity.class));
					} else {
						startActivity(new Intent(VoteHtmlActivity.this,
								LoginActivity.class));
					}
					ad.dismiss();
					finish();
				}
			});
			TextView mCanleB = (TextView) lonV.findViewById(R.id.mCanleB);
			mCanleB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.dismiss();
					finish();
				}
			});
		}

		{
			cacheWebView.setAll(true);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			cacheWebView.setLayoutParams(params);
			cacheWebView.clearWebViewCache();
			cacheWebView.getSettings().setDisplayZoomControls(false);

		}

		JSkit jsobject = new JSkit(VoteHtmlActivity.this);
		// Script must be enabled for the page to call the "CityBao" bridge and for the javascript:
		// fillContent call to run.
		cacheWebView.getSettings().setJavaScriptEnabled(true);
		cacheWebView.addJavascriptInterface(jsobject, "CityBao");

		cacheWebView.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

			@Override
			public void htmlLoadStart() {
				Log.v("html", "htmlLoadStart");
				mLoadRL.setVisibility(View.VISIBLE);
				mCircle1IV.startAnimation(animation1);
				mCircle2IV.startAnimation(animation2);
			}

			@Override
			public void htmlLoadFinish() {
				Log.v("html", "htmlLoadFinish");
				mLoadRL.setVisibility(View.INVISIBLE);
				mCircle1IV.clearAnimation();
				mCircle2IV.clearAnimation();
				// The page's script is there only once it has loaded.
				if (UserInfoManager.getUser(VoteHtmlActivity.this) != null) {
					cacheWebView.loadUrl("javascript:fillContent('"
							+ UserInfoManager.getUser(VoteHtmlActivity.this).getUserToken() + "')");
				}
			}

			@Override
			public void htmlLoadFaild() {
				Log.v("html", "aaaaaa");

				// Swaps the WebView out for the error view, whose try-again button builds a new
				// WebView.
				mErrorRL.setVisibility(View.VISIBLE);
				mContainerRL.removeAllViews();
				mContainerRL.addView(mErrorRL);

			}
		});

		// Added last, after settings, bridge and listener are in place, so the first load already
		// reports to them.
		mContainerRL.addView(cacheWebView);

	}

	/**
	 * Fills titles from the "mTitle" and "myjoin" extras; runs after findView has found both
	 * views.
	 */
	@Override
	protected void setDate() {

		mTitleTV.setText(getIntent().getStringExtra("mTitle"));
		mTitle.setText(getIntent().getStringExtra("myjoin"));
	}

	@Override
	protected void control() {
	}

	/**
	 * finish comes first so overridePendingTransition sets the exit animation for this closing
	 * activity.
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/*
	 * 分享问卷
	 */

	private void ShareQuestionnaire() {

		// Only reachable through handler message 5, which the page triggers via
		// setShareQuestionnaire.
		Log.v(TAG, "分享调查的地址==" + mUrl + UserInfoManager.getUser(this).getPkid());

		shareDialog = new ShareDialog(this);
		shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		// 给listView的item添加点击事件
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				// The vote URL is percent-encoded so it can sit as the single "url" query value of
				// the share page without its own "?" and "=" breaking the outer query.
				String encodeUrl = URLEncoder.encode(mUrl + getIntent().getStringExtra("pikId"));

				String shareUrl = "http://share.example:3000/web/common/shareModule.html?url="
						+ encodeUrl
						+ "&city=zaozhuang&appId="
						+ Config.APPID
						+ "&moduleId=YOUR_MODULE_ID";

				// Branches on the item label; the two WeChat branches differ only in the scene
				// number passed to shareByWebchat, 0 for friends and 1 for moments.
				if (item.get("ItemText").equals("微信好友")) {

					// Returns before dismissing, so the dialog stays open after the not-installed
					// toast.
					if (!isWebchatAvaliable()) {
						Toast.makeText(VoteHtmlActivity.this, "请先安装微信",
								Toast.LENGTH_SHORT).show();
						return;
					}

					WeChatManager manager = new WeChatManager(
							VoteHtmlActivity.this);
					WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) manager
							.getShareContentWebpag(getIntent().getStringExtra(
									"MainTitle"), "", shareUrl, null);
					manager.shareByWebchat(webpag, 0);

				} else if (item.get("ItemText").equals("微信朋友圈")) {

					if (!isWebchatAvaliable()) {
						Toast.makeText(VoteHtmlActivity.this, "请先安装微信",
								Toast.LENGTH_SHORT).show();
						return;
					}
					WeChatManager manager = new WeChatManager(
							VoteHtmlActivity.this);
					WeChatManager.ShareContentWebpage webpag = (WeChatManager.ShareContentWebpage) manager
							.getShareContentWebpag(getIntent().getStringExtra(
									"MainTitle"), "", shareUrl, null);
					manager.shareByWebchat(webpag, 1);

				} else if (item.get("ItemText").equals("新浪微博")) {
					Intent intent = new Intent(VoteHtmlActivity.this,
							SinaShareActivity.class);
					// The Sina screen gets title and link joined with no separator as one
					// "content" string.
					intent.putExtra("sina_type", 1);

					intent.putExtra("content", getIntent().getStringExtra(
							"MainTitle") + shareUrl);
					startActivity(intent);

				}
				// Reached after every branch except the WeChat not-installed returns.
				shareDialog.dismiss();
			}
		});

	}

	/**
	 * 是否安装微信
	 */
	private boolean isWebchatAvaliable() {
		// getPackageInfo throws when the package is absent; any exception is treated as not
		// installed.
		try {
			getPackageManager().getPackageInfo("com.tencent.mm",
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Codes 1 to 3 only show toasts, 4 sets the result title and 5 opens sharing; other
			// codes are ignored.
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "取消分享",
						Toast.LENGTH_SHORT).show();

				break;
			case 3:
				Toast.makeText(getApplicationContext(), "您还没有安装呢！",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				mTitleTV.setText("投票结果");
				break;
			case 5:
				ShareQuestionnaire();
				break;
			}
		}

	};

	/**
	 * Bridge exposed to page script as "CityBao"; its methods run on a WebView background thread,
	 * so they only post message codes to mHandler.
	 */
	class JSkit {

		private VoteHtmlActivity context;

		public JSkit(VoteHtmlActivity context) {
			this.context = context;
		}

		/**
		 * The passed title is not used; the view always switches to the fixed result title via
		 * code 4.
		 */
		@JavascriptInterface
		public void setUserTittle(String tittle) {

			mHandler.sendEmptyMessage(4);
		}

		// 获取H5 分享

		@JavascriptInterface
		public void setShareQuestionnaire(String questionnaire) {

			// Defers sharing to the main thread, since ShareQuestionnaire creates a dialog.
			mHandler.sendEmptyMessage(5);
		}
	}
}
