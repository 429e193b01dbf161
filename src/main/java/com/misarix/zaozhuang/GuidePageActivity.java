/*
 * Builds one full-screen text page per entry of the guide text array and shows them in a ViewPager
 * whose start button is visible only on the last page. Tapping the button first commits the guided
 * flag. It then picks the next screen from login state and the stored login count, forwards the
 * deep-link extras and finishes. The pager adapter reuses the views in mPages for the whole screen
 * lifetime, adding and removing them rather than creating new ones.
 */
package com.misarix.zaozhuang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.standard.MainActivity;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import java.util.ArrayList;

/**
 * 引导页：首次启动时显示，最后一页的按钮记下引导已显示（my_pref / guide_activity = "false"，
 * HomePageActivity.isFirstEnter 读取），然后像 HomePageActivity 一样进入登录页或主界面，
 * 并带上深链接的 "url" 和 "moduleId"。
 */
public class GuidePageActivity extends BaseActivity {

    private static final String SHAREDPREFERENCES_NAME = "my_pref";
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

    private ViewPager mGuidePager;
    private Button mStartB;
    private ArrayList<View> mPages = new ArrayList<>();

    @Override
    protected void findView() {
        setContentView(R.layout.guide_page_layout);
        mGuidePager = (ViewPager) findViewById(R.id.guide_pager);
        mStartB = (Button) findViewById(R.id.guide_start);
    }

    @Override
    protected void setDate() {
        String[] texts = getResources().getStringArray(R.array.guide_texts);
        // Colours repeat every three pages: page index 4 uses colors[4 % 3], which is guide_page2.
        int[] colors = {R.color.guide_page1, R.color.guide_page2, R.color.guide_page3};
        for (int i = 0; i < texts.length; i++) {
            TextView page = new TextView(this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(24);
            page.setTextColor(getResources().getColor(R.color.white));
            page.setBackgroundColor(getResources().getColor(colors[i % colors.length]));
            page.setText(texts[i]);
            mPages.add(page);
        }
        mGuidePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // destroyItem removes the view again, so a page is never attached twice, which
                // addView would reject because a view can have only one parent.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // onPageSelected does not fire for the first page, so its button state is set here. With
        // one page, that page is the last; with no pages, size - 1 is -1 and the button stays
        // hidden.
        showStartButton(0);
    }

    @Override
    protected void control() {
        mGuidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        mStartB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setGuided runs before goNext finishes the activity, so the flag is saved by the
                // time the screen closes.
                setGuided();
                goNext();
            }
        });
    }

    //只在最后一页显示进入按钮
    private void showStartButton(int position) {
        mStartB.setVisibility(position == mPages.size() - 1 ? View.VISIBLE : View.GONE);
    }

    private void setGuided() {
        SharedPreferences.Editor editor = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_GUIDE_ACTIVITY, "false");
        // commit writes synchronously and reports success, unlike apply.
        editor.commit();
    }

    /**
     * 无用户时按登录次数选择验证码登录（少于5次）或密码登录，有用户时进入主界面。
     */
    private void goNext() {
        Intent i = new Intent();
        if (UserInfoManager.getUser(this) == null) {
            // For example, a stored count of 4 opens code login and a count of 5 opens password
            // login.
            if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
                i.setClass(this, CodeLoginActivity.class);
            } else {
                i.setClass(this, LoginActivity.class);
            }
        } else {
            i.setClass(this, MainActivity.class);
        }
        // Missing extras are forwarded as null rather than skipped.
        i.putExtra("url", getIntent().getStringExtra("url"));
        i.putExtra("moduleId", getIntent().getStringExtra("moduleId"));
        startActivity(i);
        finish();
    }
}
