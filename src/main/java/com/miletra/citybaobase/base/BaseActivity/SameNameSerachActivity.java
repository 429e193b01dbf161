/*
 * Shows a web page inside a MyWebView2 and a title, taking the URL and title from the "mURL" and
 * "mTitle" intent extras. findView builds the web view, exposes a JSkit object to page scripts
 * under the name "csb", and adds the view to mContainerRL. A load listener shows a progress dialog
 * when loading starts and hides it when loading finishes; on failure it swaps the container's
 * contents for an error view. The error view's retry button builds a fresh web view and swaps it
 * back in. The back key, back(View) and onBackPressed step back through the page history before
 * they finish the activity with a slide animation.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.view.MyWebView2;

/*
 *  html 界面 带返回 刷新 标题（无操作） 正文  
 * */
public class SameNameSerachActivity extends BaseActivity {

	/**
	 * Page name for the Umeng page start and end calls, and the log tag for one load event.
	 */
	private static final String TGA = "SameNameSerachActivity";
	/**
	 * Inflated on its own with no parent, so it can be placed into mContainerRL whenever a load
	 * fails.
	 */
	View mErrorRL;
	private Button mTryAgainB;
	private TextView mTitleTV;
	private RelativeLayout mContainerRL;
	private RelativeLayout mLoadRL;
	Animation animation1;
	Animation animation2;
	
	private ImageView mCircle1IV, mCircle2IV;

	/**
	 * Replaced by a new instance on each retry; the back handlers always use whichever instance is
	 * current.
	 */
	protected MyWebView2 cacheWebView;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TGA name, so Umeng counts the time spent
		// on this page.
		MobclickAgent.onPageStart(TGA);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TGA);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void findView() {
		setContentView(R.layout.base_html);

		mTitleTV = (TextView) findViewById(R.id.mTitleTV);
		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
		mLoadRL = (RelativeLayout) findViewById(R.id.mLoadRL);
		mCircle1IV = (ImageView) findViewById(R.id.mCircle1IV);
		mCircle2IV = (ImageView) findViewById(R.id.mCircle2IV);
		
		animation1 = AnimationUtils.loadAnimation(this,R.anim.html_load_rotate1);
		animation2 = AnimationUtils.loadAnimation(this,R.anim.html_load_rotate2);

		// Starts hidden and detached; it is only shown after a failed load adds it to the
		// container.
		mErrorRL = View.inflate(this, R.layout.html_error, null);
		mErrorRL.setVisibility(View.GONE);
		mTryAgainB = (Button) mErrorRL.findViewById(R.id.mTryAgainB);
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mErrorRL.setVisibility(View.VISIBLE);
				// Retry builds a new MyWebView2 from the same "mURL" extra rather than reloading
				// the old one, and gives it the same "csb" interface.
				cacheWebView = new MyWebView2(SameNameSerachActivity.this,
						getIntent().getStringExtra("mURL"));
				cacheWebView.setAll();
				cacheWebView.addJavascriptInterface(new JSkit(SameNameSerachActivity.this), "csb");
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				cacheWebView.setLayoutParams(params);
				cacheWebView.getSettings().setDisplayZoomControls(false);
				cacheWebView.setHtmlLoadListner(new MyWebView2.HtmlLoadListner() {

					@Override
					public void htmlLoadFaild() {
						Log.v("html", "htmlLoadFaild");

						mErrorRL.setVisibility(View.VISIBLE);
						// The container is cleared first, so it holds only the error view; this
						// also detaches the web view. Adding mErrorRL again while it still had a
						// parent from an earlier failure would throw.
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
						Log.v(TGA, "htmlLoadFinish");
						hideProgressDialog();
					}

				});
				// Clearing the container detaches the error view before the new web view takes its
				// place.
				mContainerRL.removeAllViews();
				mContainerRL.addView(cacheWebView);
				
			}
		});

		Log.v("aa", getIntent().getStringExtra("mURL"));
		cacheWebView = new MyWebView2(this, getIntent().getStringExtra("mURL"));
		cacheWebView.setAll();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		cacheWebView.setLayoutParams(params);
		cacheWebView.getSettings().setDisplayZoomControls(false);
		
		
		  JSkit jsobject = new JSkit(this);
		  // Turned on here so page scripts can run and can call the "csb" bridge object.
		  cacheWebView.getSettings().setJavaScriptEnabled(true);
	      cacheWebView.addJavascriptInterface(jsobject, "csb");
	      
	      
		cacheWebView.setHtmlLoadListner(new MyWebView2.HtmlLoadListner() {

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
		// The first web view is appended to whatever the layout already put in mContainerRL; no
		// removeAllViews is done here.
		mContainerRL.addView(cacheWebView);
	}

	@Override
	protected void setDate() {
		mTitleTV.setText(getIntent().getStringExtra("mTitle"));
	}

	@Override
	protected void control() {

	}
	

	
	class JSkit {

	  private SameNameSerachActivity context;

	  /** Instantiate the interface and set the context */
	  public JSkit(SameNameSerachActivity c) {
	     context = c;
	  }

	  @JavascriptInterface
	  public void getHtmlData() {
	     
	  }
	  

	}
	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		// Goes one page back in the web history when there is one; only with no history left does
		// the activity close.
		if (cacheWebView.canGoBack()) {
			cacheWebView.goBack();
		} else {
			this.finish();
			// overridePendingTransition has to come straight after finish to set this exit's
			// animation.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; every other key goes on to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (cacheWebView.canGoBack()) {
				cacheWebView.goBack();
			} else {
				this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Returning true marks the back key as handled, so the default back handling does not
			// run for this key press.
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
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
