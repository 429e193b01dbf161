/*
 * Hosts two tabs of activity lists, a business fragment and a culture fragment, in one container.
 * setDate creates both fragments and shows the business one first by replacing the container's
 * contents. The two tab texts then call switchFrament, which hides the other fragment, adds or
 * shows the chosen one and updates the tab colours and underline views. onResume and onPause
 * bracket the screen for Umeng page statistics.
 */
package com.miletra.citybaobase.activities.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.BaseActivity.BaseFragmentActivity;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;

public class ActivitiesMainActivity extends BaseFragmentActivity{

	private ImageButton mBackIB;
	private TextView mBusinessTV;
	private TextView mCultureTV;
	private TextView mTitleTV;
	private View mView01;
	private View mView02;
	BusinessActivitiesFragment mBaf;
	CultureActivitiesFragment mCaf;
	private RelativeLayout mContainerRL;
	View mErrorRL;
	/**
	 * The try-again button resets mPage to 1, and nothing else in this class reads or changes it.
	 */
	private int mPage = 1;
	private Button mTryAgainB;
	@Override
	protected void findView() {
		setContentView(R.layout.activities_main);
		mContainerRL = (RelativeLayout) findViewById(R.id.mContainerRL);
		mTitleTV = (TextView) findViewById(R.id.mTitleTV);
		mCultureTV = (TextView) findViewById(R.id.mCultureTV);
		mBusinessTV = (TextView) findViewById(R.id.mBusinessTV);
		mView01 = findViewById(R.id.view01);
		mView02 = findViewById(R.id.view02);
		mBackIB = (ImageButton) findViewById(R.id.mBackIB);
		mErrorRL = View.inflate(this, R.layout.html_error, null);
		mTryAgainB=(Button) mErrorRL.findViewById(R.id.mTryAgainB);
	}

	@Override
	protected void setDate() {
		mTitleTV.setText("赶集");
		// Both fragments are created once here and reused on every tab switch. Only the business
		// fragment is attached at start, so mCaf is added on its first selection.
		mBaf=new BusinessActivitiesFragment();
		mCaf=new CultureActivitiesFragment();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.mContainerRL, mBaf);
		transaction.commit();
	}
	@Override
	protected void control() {
		mTryAgainB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mPage = 1;
			}
		});
		mBusinessTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tab's name is recorded as a tracking point before the switch.
				MyBuriedPoint.setBuriedPoint("商业活动");
				switchFrament(mBaf);
			}
		});
		mCultureTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyBuriedPoint.setBuriedPoint("文化活动");
				switchFrament(mCaf);
			}
		});
	}
	
	
	/**
	 * Dispatches by identity against the two held fragments; any other fragment matches neither
	 * branch and changes nothing. A fragment is added only on its first selection; later switches
	 * just hide and show, so each fragment keeps its view state. For example, the first tap on
	 * culture hides mBaf and adds mCaf, and the next tap on business finds mBaf added and simply
	 * shows it.
	 */
	private void switchFrament(BaseFragment mFragment) {
		if(mFragment == mBaf) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!mBaf.isAdded()) {
				transaction.hide(mCaf).add(R.id.mContainerRL, mBaf).commit();
			} else {
				transaction.hide(mCaf).show(mBaf).commit();
			}
			// The selected tab's text gets 0xFF00838F and the other tab's 0xFF898989, and only the
			// selected tab's underline view is visible.
			mBusinessTV.setTextColor(0xFF00838F);
			mCultureTV.setTextColor(0xFF898989);
			mView01.setVisibility(View.VISIBLE);
			mView02.setVisibility(View.INVISIBLE);
		}else if(mFragment == mCaf) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if(!mCaf.isAdded()) {
				transaction.hide(mBaf).add(R.id.mContainerRL, mCaf).commit();
			}else {
				transaction.hide(mBaf).show(mFragment).commit();
			}
			mCultureTV.setTextColor(0xFF00838F);
			mBusinessTV.setTextColor(0xFF898989);
			mView01.setVisibility(View.INVISIBLE);
			mView02.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 返回
	 * @param view
	 */
	
	public void back(View view) {
		finish();
		// A custom transition replaces the default animation for this close.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_left_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired for each period the screen is
		// visible.
		MobclickAgent.onPageStart("ActivitiesMainActivity");
		MobclickAgent.onResume(this);
	}

	
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ActivitiesMainActivity");
		MobclickAgent.onPause(this);
	}

	
	
}
