/*
 * Shows an activity's web page inside a caching web view and lets the user share it to WeChat
 * friends, WeChat Moments or Sina Weibo. findView builds the layout and loads the intent's mURL
 * into a MyCacheWebView added to show_containerRL. setDate uses the views found there, so it needs
 * findView to have run first; it sets the title and wires the share icon to a ShareDialog. Every
 * share target builds the same wrapped share link from mURL and reads MainTitle and logoImage from
 * the launching intent. control wires the back button, and mHandler turns share result codes into
 * toasts.
 */
package com.miletra.citybaobase.activities.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.sharesdk.demo.ShareDialog;
import com.miletra.citybaobase.base.BaseActivity.BaseFragmentActivity;
import com.miletra.citybaobase.base.view.MyCacheWebView;
import com.miletra.citybaobase.beautydali.thirdshare.SinaShareActivity;
import com.miletra.citybaobase.beautydali.thirdshare.WeChatManager;

import java.net.URLEncoder;
import java.util.HashMap;

public class ActivitiesDetailsActivity extends BaseFragmentActivity {
	String TAG = "ActivitiesDetailsActivity";
	private MyCacheWebView cacheWebView;
	private ImageButton mBackIB;
	private RelativeLayout show_container,common_title_include;
	private TextView mTitleTV,rightTV;
	String mURL, mTitle, rightText,imgurl,mTitle2;
	private View parentView;
	private LinearLayout share_popup;// 分享弹出框布局
	private PopupWindow Sharepop = null;// 分享弹出框的样式
	ShareDialog shareDialog;
	ImageView share3;

	@Override
	protected void findView() {
		parentView = getLayoutInflater().inflate(R.layout.activities_details,
				null);
		setContentView(parentView);
		show_container = (RelativeLayout) findViewById(R.id.show_containerRL);
		mBackIB = (ImageButton) findViewById(R.id.back_btn);
		common_title_include=(RelativeLayout) findViewById(R.id.show_containerRL);
		mTitleTV = (TextView) findViewById(com.yongchun.library.R.id.title);
		share3 = (ImageView) findViewById(R.id.share3);
		// The web view is created in code from the intent's URL and sized below to fill its
		// container.
		cacheWebView = new MyCacheWebView(ActivitiesDetailsActivity.this,getIntent().getStringExtra("mURL"));
		cacheWebView.setAll();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		cacheWebView.setLayoutParams(params); 
		cacheWebView.getSettings().setDisplayZoomControls(false);
		show_container.addView(cacheWebView);
	}

	@Override
	public void setDate() {
		share3.setVisibility(View.VISIBLE);
		mURL = getIntent().getStringExtra("mURL");
		mTitle = getIntent().getStringExtra("mTitle");
		mTitleTV.setText(mTitle);
		// 分享弹出框
		Sharepop = new PopupWindow(ActivitiesDetailsActivity.this);
		// 获得视图
		View view1 = getLayoutInflater().inflate(R.layout.share_layout, null);
		share_popup = (LinearLayout) view1.findViewById(R.id.share_popup);
		Sharepop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		Sharepop.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A 1x1 ARGB_8888 bitmap is fully transparent; giving the popup a background drawable is
		// what lets setOutsideTouchable(true) dismiss it on outside taps.
		Sharepop.setBackgroundDrawable(new BitmapDrawable(getApplicationContext().getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		Sharepop.setFocusable(true);
		Sharepop.setOutsideTouchable(true);
		Sharepop.setContentView(view1);
		RelativeLayout parent = (RelativeLayout) view1.findViewById(R.id.share_parent);
		// Tapping the popup's outer layout closes it and stops any running animation on the share
		// panel.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sharepop.dismiss();
				share_popup.clearAnimation();
			}
		});
		
		
				
		share3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A new dialog is built on every tap, and the listeners below reach that newest
				// instance through the shareDialog field.
				shareDialog=new ShareDialog(ActivitiesDetailsActivity.this);
				shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						shareDialog.dismiss();
					}
				});
				shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// Each dialog item is a map whose ItemText value names the target. The
						// branches compare it against the exact Chinese labels, so an unmatched
						// label shares nothing and only closes the dialog.
						HashMap<String, Object> map=(HashMap<String, Object>)parent.getItemAtPosition(position);
						String encodeUrl;
						// The page URL is percent-encoded so that its own ?, = and & characters
						// stay inside the url parameter; for example, a?b=1 becomes a%3Fb%3D1.
						encodeUrl = URLEncoder.encode(getIntent().getStringExtra("mURL"));
						String shareUrl = "http://share.example:3000/web/common/shareModule.html?url="
								+ encodeUrl + "&city=zaozhuang&appId="+Config.APPID;
						if(map.get("ItemText").equals("微信好友")){
							// Without WeChat a toast is shown, and the early return skips the
							// dismiss at the end, leaving the dialog open.
							if (!isWebchatAvaliable()) {
								Toast.makeText(ActivitiesDetailsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
								return;
							}
							WeChatManager manager = new WeChatManager(ActivitiesDetailsActivity.this);
							// With a non-empty logo URL, downloadWithOKHttp is called with 1 here
							// and 2 in the Moments branch. Without one, a plain webpage share goes
							// out with scene 0 here and 1 for Moments.
							if (getIntent().getStringExtra("logoImage") != null && !getIntent().getStringExtra("logoImage").isEmpty()) {
								manager.downloadWithOKHttp(ActivitiesDetailsActivity.this, 1, getIntent().getStringExtra("logoImage"), getIntent()
										.getStringExtra("MainTitle"), shareUrl);
							} else {
								WeChatManager.ShareContentWebpage webpage = (WeChatManager.ShareContentWebpage) manager
										.getShareContentWebpag(getIntent().getStringExtra("MainTitle"), "", shareUrl, null);
								manager.shareByWebchat(webpage, 0);
							}
						}else if(map.get("ItemText").equals("微信朋友圈")){
							
							if (!isWebchatAvaliable()) {
								Toast.makeText(ActivitiesDetailsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
								return;
							}

							WeChatManager manager = new WeChatManager(ActivitiesDetailsActivity.this);
							if (getIntent().getStringExtra("logoImage") != null && !getIntent().getStringExtra("logoImage").isEmpty()) {
								manager.downloadWithOKHttp(ActivitiesDetailsActivity.this, 2, getIntent().getStringExtra("logoImage"), getIntent()
										.getStringExtra("MainTitle"), shareUrl);
							} else {
								WeChatManager.ShareContentWebpage webpage = (WeChatManager.ShareContentWebpage) manager
										.getShareContentWebpag(getIntent().getStringExtra("MainTitle"), "", shareUrl, null);
								manager.shareByWebchat(webpage, 1);
							}
						}else if(map.get("ItemText").equals("新浪微博")){
							// Weibo gets the title and the share link joined into one content
							// string, with the logo URL passed separately as the url extra.
							Intent intent = new Intent(ActivitiesDetailsActivity.this,SinaShareActivity.class);
							intent.putExtra("sina_type", 1);
							intent.putExtra("content", getIntent().getStringExtra("MainTitle") + shareUrl);
							intent.putExtra("url", getIntent().getStringExtra("logoImage"));
							startActivity(intent);
						}
						shareDialog.dismiss();
					}
				});
				
						
			}
			
		});
	}

	@Override
	protected void control() {
		mBackIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
	}
	/**
	 * getPackageInfo throws when the WeChat package is not installed, and any exception here is
	 * taken to mean it is not available.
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
	 * Maps share result codes to toasts: 1 for success, 2 for cancelled and 3 for the app not
	 * installed. Any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			// 分享回调
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			break;
			case 2:
			 
				Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				 
				Toast.makeText(getApplicationContext(), "你还没有安装呢！", Toast.LENGTH_SHORT).show();
				break;
			
			default:
			break;
			}
		}
	};

}
