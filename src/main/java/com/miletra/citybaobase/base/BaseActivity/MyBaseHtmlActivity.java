/*
 * Shows the page named by the "mURL" extra in a MyCacheWebView inside mContainerRL, titles it from
 * "mTitle", and adds a close icon that finishes the activity at once. findView builds the web view
 * with a load listener that shows or hides the progress dialog only while the activity is not
 * finishing and swaps in an error layout on failure; a retry button rebuilds the web view. The
 * "type" extra read in findView changes back handling: with type 1 a back press closes the page
 * even when web history remains, and otherwise history is walked first. When the page is left,
 * back and onBackPressed destroy the web view and set the field to null, which is why back and
 * onKeyDown check it for null.
 */
package com.miletra.citybaobase.base.BaseActivity;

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
import com.miletra.citybaobase.base.view.MyCacheWebView;

/**
 * Html页面类（支持缓存）
 * 
 * 
 */
public class MyBaseHtmlActivity extends BaseActivity  implements View.OnClickListener{
	View mErrorRL;
	private TextView mTitleTV;
	/**
	 * Becomes null once back or onBackPressed destroys it; the retry button assigns a new
	 * instance.
	 */
	protected MyCacheWebView cacheWebView;
	private RelativeLayout mContainerRL;
	private RelativeLayout mLoadRL;
	Animation animation1;
	Animation animation2;
	private ImageView mCircle1IV,mCircle2IV;
	private Button mTryAgainB;
	private ImageView mShut_html;//关闭页面
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void findView() {
		setContentView(R.layout.base_html);
		mTitleTV = (TextView) findViewById(R.id.mTitleTV);
		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
		mShut_html = (ImageView) findViewById(R.id.html_shut_down);
		// Shown explicitly and routed to onClick, which finishes without the slide transition.
		mShut_html.setVisibility(View.VISIBLE);
		mLoadRL=(RelativeLayout) findViewById(R.id.mLoadRL);
		mShut_html.setOnClickListener(this);
		mCircle1IV=(ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV=(ImageView) findViewById(R.id.mCircle2IV);
		animation1 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,
				R.anim.html_load_rotate2);
		// Inflated without a parent; it is added to mContainerRL only after a failed load.
		mErrorRL=View.inflate(this, R.layout.html_error, null);
		mErrorRL.setVisibility(View.GONE);
		mTryAgainB=(Button) mErrorRL.findViewById(R.id.mTryAgainB);
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorRL.setVisibility(View.VISIBLE);
				// Retry replaces the failed web view with a new one for the same URL rather than
				// reloading it.
				cacheWebView = new MyCacheWebView(MyBaseHtmlActivity.this,getIntent().getStringExtra("mURL"));
				cacheWebView.setAll();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				cacheWebView.setLayoutParams(params);
				cacheWebView.getSettings().setDisplayZoomControls(false);

				cacheWebView.setHtmlLoadListner(new MyCacheWebView.HtmlLoadListner() {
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
						// The isFinishing guard stops the dialog from being shown or hidden after
						// the activity has begun finishing, since load callbacks can still arrive
						// then.
						if (!isFinishing()) {
							showProgressDialog();
						}
					}

					@Override
					public void htmlLoadFinish() {
						Log.v("html","htmlLoadFinish");
						if (!isFinishing()) {
							hideProgressDialog();
						}
					}
				});
				mContainerRL.removeAllViews();
				mContainerRL.addView(cacheWebView);
			}
		});
		// Read here so it is set before any back press consults it; a missing extra gives 0.
		type = getIntent().getIntExtra("type",0);
		cacheWebView = new MyCacheWebView(this,getIntent().getStringExtra("mURL"));
		cacheWebView.setAll();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		cacheWebView.setLayoutParams(params);
		cacheWebView.getSettings().setDisplayZoomControls(false);
		cacheWebView.setHtmlLoadListner(new MyCacheWebView.HtmlLoadListner() {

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
				if (!isFinishing()) {
					showProgressDialog();
				}
			}

			@Override
			public void htmlLoadFinish() {
				Log.v("html","htmlLoadFinish");
				if (!isFinishing()) {
					hideProgressDialog();
				}
			}
		});

		mContainerRL.addView(cacheWebView);
	}

	@Override
	protected void setDate() {
		mTitleTV.setText(getIntent().getStringExtra("mTitle"));

	}

	@Override
	protected void control() {

	}

	public void back(View v) {
		if (cacheWebView == null) {
			return;
		}
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		} else {	
			// The web view is destroyed and the field cleared before finishing; a later press, before
			// the page is gone, sees the null and touches it no more.
			cacheWebView.destroy();
			cacheWebView = null;		
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);		
		}		
	}
	/**
	 * Value 1 means back closes the page; any other value, including the default 0, walks web
	 * history first.
	 */
	private int type;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (cacheWebView.canGoBack()) {
			// With type 1 the page finishes without the slide transition, even though history
			// remains.
			if(type==1){//type为1时直接关闭页面
				finish();
			}else{
				cacheWebView.goBack();		
			}
			
		} else {	
			cacheWebView.destroy();
			cacheWebView = null;			
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.html_shut_down://关闭
			// No transition override here, so the default finish animation plays.
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The null check covers a press that arrives after back has destroyed the view; that
			// case falls through to finish.
			if (cacheWebView != null && cacheWebView.canGoBack()) {
				if(type==1){//type为1时直接关闭页面
					finish();
				}else{
					cacheWebView.goBack();		
				}
				
			} else {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			return true;
		}
		// Every key but back goes on to the default handling.
		return super.onKeyDown(keyCode, event);

	}
}
