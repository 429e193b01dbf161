/*
 * Shows a web page whose address and title come as intent extras ("mURL", "mTitle") in a
 * CacheWebView that fills a container. A loading overlay with two spinning half-circles covers the
 * page while it loads, and an error view takes its place if loading fails. findView builds every
 * view, both animations and the web view, and setDate reads mTitleTV, which findView assigns, so
 * findView must run first. The load listener drives the screen: start shows the overlay and spins
 * both halves, finish hides it and stops them, and failure swaps the container's content for the
 * error view. The retry button builds a fresh web view the same way, and back presses walk the web
 * history before closing the screen.
 */
package com.miletra.citybaobase.weather;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.view.CacheWebView;

/**
 * 常用Html活动
 *
 */
public class WeatherHtmlActivity extends BaseActivity {
	/**
	 * The web view now in the container; the retry handler replaces this reference, so back
	 * navigation always acts on the newest instance.
	 */
	protected CacheWebView cacheWebView;
	/**
	 * 标题
	 */
	private TextView mTitleTV;

	/**
	 * The analytics session is resumed here and paused in onPause, so the two calls stay paired
	 * with the activity lifecycle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void findView() {
		// The content layout must be set before any findViewById call, or every lookup below
		// returns null.
		setContentView(R.layout.weather_base_html);
		mTitleTV = (TextView) findViewById(R.id.mTitleTV);
		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
		common_head=(RelativeLayout) findViewById(R.id.common_head);
		//初始化加载页面
		mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);//加载布局和旋转的图片
		mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);//上面的半圆图标
		mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);//下面的半圆图标

		// Both animations are loaded once and shared by every listener, which starts them on load
		// start and clears them on load finish.
		animation1 = AnimationUtils.loadAnimation(this,R.anim.html_load_rotate1);//加载动画
		animation2 = AnimationUtils.loadAnimation(this,R.anim.html_load_rotate2);//加载动画
	
		
		//初始化错误页面
		mErrorRL = View.inflate(this, R.layout.html_error, null);//加载错误页面布局
		// Inflated with no parent so the load-failure handler can later add it to mContainerRL as
		// the container's only child.
		mErrorRL.setVisibility(View.GONE);//默认不可见
		mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);//再试一次
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//再试一次，重新加载cacheWebView
				mErrorRL.setVisibility(View.VISIBLE);
				// Retry creates a new web view instead of reloading the old one; the old one
				// leaves the container with removeAllViews below.
				cacheWebView = new CacheWebView(WeatherHtmlActivity.this,
						getFilesDir().getAbsolutePath() + "/webcache", true,
						getIntent().getStringExtra("mURL"));// 第四个参数传入地址。
				cacheWebView.setAll(true);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);// 布局文件，
				cacheWebView.setLayoutParams(params);
				// 清除缓存
				cacheWebView.clearWebViewCache();
				// 关掉缩放控件
				cacheWebView.getSettings().setDisplayZoomControls(false);
				cacheWebView // 设置加载监听
						.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

							@Override
							public void htmlLoadFaild() {// 加载失败
								Log.v("html", "htmlLoadFaild");
								mErrorRL.setVisibility(View.VISIBLE);
								mContainerRL.removeAllViews();
								mContainerRL.addView(mErrorRL);
							}

							@Override
							public void htmlLoadStart() {// 开始加载
								Log.v("html", "htmlLoadStart");
								mLoadRL.setVisibility(View.VISIBLE);
								mCircle1IV.startAnimation(animation1);
								mCircle2IV.startAnimation(animation2);
							}

							@Override
							public void htmlLoadFinish() {// 加载结束
								Log.v("html", "htmlLoadFinish");
								mLoadRL.setVisibility(View.INVISIBLE);
								mCircle1IV.clearAnimation();
								mCircle2IV.clearAnimation();
							}
						});

				// removeAllViews takes out the error view before the new web view goes in, so only
				// one child is ever shown.
				mContainerRL.removeAllViews();// 在空白的容器布局上添加加载好的webView
				mContainerRL.addView(cacheWebView);
			}
		});
		
		//初始化加载webview
		cacheWebView = new CacheWebView(WeatherHtmlActivity.this,
				getFilesDir().getAbsolutePath() + "/webcache", true,
				getIntent().getStringExtra("mURL"));// 第四个参数传入地址。
		cacheWebView.setAll(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);// 布局文件，
		cacheWebView.setLayoutParams(params);
		// 清除缓存
		cacheWebView.clearWebViewCache();
		// 关掉缩放控件
		cacheWebView.getSettings().setDisplayZoomControls(false);
		cacheWebView // 设置加载监听
				.setHtmlLoadListner(new CacheWebView.HtmlLoadListner() {

					@Override
					public void htmlLoadFaild() {// 加载失败
						Log.v("html", "htmlLoadFaild");
						mErrorRL.setVisibility(View.VISIBLE);
						mContainerRL.removeAllViews();
						mContainerRL.addView(mErrorRL);
					}

					@Override
					public void htmlLoadStart() {// 开始加载
						Log.v("html", "htmlLoadStart");
						mLoadRL.setVisibility(View.VISIBLE);
						mCircle1IV.startAnimation(animation1);
						mCircle2IV.startAnimation(animation2);
					}

					@Override
					public void htmlLoadFinish() {// 加载结束
						Log.v("html", "htmlLoadFinish");
						mLoadRL.setVisibility(View.INVISIBLE);
						mCircle1IV.clearAnimation();
						mCircle2IV.clearAnimation();
					}
				});
		// The initial web view is added directly, with no removeAllViews first, unlike the retry
		// path.
		mContainerRL.addView(cacheWebView);
	}

	@Override
	protected void setDate() {
		mTitleTV.setText(getIntent().getStringExtra("mTitle"));// 标题
	}

	@Override
	protected void control() {
	}

	/**
	 * 点击返回按钮关闭界面
	 */
	public void back(View view) {
		// Steps back one page while the web view has history; only on its first page does this
		// close the screen with a slide-out.
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		}else {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * 点击键盘的返回键，退出当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; every other key goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (cacheWebView.canGoBack()) {
				cacheWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			// Returning true consumes the back key so the default handling does not also run;
			// other keys fall through below.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		}else {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Shared by findView and all load listeners; they are assigned only in findView.
	 */
	private RelativeLayout mContainerRL;//webView容器布局
	RelativeLayout common_head;
	private RelativeLayout mLoadRL;// 加载布局,,包括加载动画
	View mErrorRL;//错误显示界面
	private Button mTryAgainB;//错误界面再试一次按钮
	private ImageView mCircle1IV, mCircle2IV;// 上下两个半圆
	Animation animation1;//旋转动画 
	Animation animation2;//旋转动画 
}
