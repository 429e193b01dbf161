/*
 * Runs the main screen: four tabs on a bottom bar whose fragments share one frame layout and are
 * switched by hiding and showing, so each tab's fragment is created once and keeps its state while
 * hidden. findView binds the views, registers for bus events, copies the saved region into the
 * shared constants and binds the user's pkid to the cloud push service. setDate builds the bar,
 * and control adds the home fragment unless a restored one exists. Every tab switch hides
 * mCurrentFragment and then points it at the fragment now shown. A String bus event opens the
 * service tab, and two back presses within two seconds close the activity.
 */
package com.miletra.standard;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.citycircle.CityCircleMainFragment;
import com.miletra.citybaobase.personalcenter.IndividualCenterFragment;
import com.miletra.citybaobase.services.ServiceHomeFragment;
import com.miletra.standard.homepage.HomePageFragment;
import com.miletra.standard.switchcity.model.CityDataModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity
        implements BottomNavigationBar.OnTabSelectedListener {
    @BindView(R.id.bottom_navigation_bar)
    BottomNavigationBar navigationBar;
    @BindView(R.id.framelayout)
    FrameLayout mFrame;
    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint, because the current time minus 0 is far more than 2000 ms.
     */
    private long mExitTime = 0;
    /**
     * The fragment now visible. onTabSelected hides it in the same transaction that shows the next
     * one, so it must be set (by setDefaultFragment or checkState) before the first tab switch.
     */
    private Fragment mCurrentFragment;
    /**
     * Indexed by tab position: 0 home, 1 service, 2 city circle, 3 personal center. These match
     * the cases in onTabSelected and the lookups in checkState, so reordering the array breaks the
     * lookup of restored fragments.
     */
    private String[] tags = {"mHome", "mSerF", "mIndCF","cityCircleMainFragment"};
    /**
     * 主页
     */
    private HomePageFragment mHome;
    /**
     * 服务
     */

    private ServiceHomeFragment mSerF;
    private IndividualCenterFragment mIndCF;
    private CityCircleMainFragment cityCircleMainFragment;
    /**
     * Log tag for the push binding messages, taken from the runtime class's canonical name.
     */
    private String TAG =getClass().getCanonicalName();

    @Override
    protected void findView() {
        setContentView(R.layout.main_activity_standard);
        ButterKnife.bind(this);
        // Needed for onEventMainThread to receive events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        //读取保存的地区并写入内存
        if (CityDataModel.getInstance(this).getRegionIdSP() != null) {
            CommonConstant.NEWSTYPE.REGION_ID = CityDataModel.getInstance(this).getRegionIdSP();
            CommonConstant.URL.CITY_NAME = CityDataModel.getInstance(this).getCityName(CommonConstant.NEWSTYPE.REGION_ID);
        }

        // Final so the callback below can use it; the user's pkid becomes the account the push
        // service sends to.
        final String mPkid = UserInfoManager.getUser(this).getPkid();
        PushServiceFactory.getCloudPushService().bindAccount(mPkid, new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                // On success the bound pkid is stored under the key "pkidName" in the private
                // preferences file "pkid"; commit() writes it synchronously.
                SharedPreferences accountStore = getSharedPreferences("pkid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = accountStore.edit();
                editor.putString("pkidName",mPkid);
                editor.commit();
                Log.i(TAG, "@用户绑定账号 ：" + mPkid + " 成功");
            }

            @Override
            public void onFailed(String s, String s1) {
                // A failed binding is only logged with the reason in s1; nothing is retried or
                // stored.
                Log.i(TAG, "@用户绑定账号 ：" + mPkid + " 失败，原因 ： " + s1);
            }
        });
    }

    private void uniqueLogin(){
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void setDate() {

        //设置背景
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        navigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);


        // Items are added in the order home, service, city circle, me, so their positions 0 to 3
        // line up with tags and with the cases in onTabSelected. Each item uses baseColor when
        // active and swaps to its "off" icon when inactive; initialise() ends the chain, so
        // settings and items go before it.
        navigationBar.addItem(
                new BottomNavigationItem(R.mipmap.ic_menu_homepage_on, getString(R.string.home))
                        .setActiveColor(getResources().getColor(R.color.baseColor))
                        .setInactiveIcon(getResources().getDrawable(R.mipmap.ic_menu_homepage_off))
        )

                .addItem(new BottomNavigationItem(R.mipmap.ic_menu_service_on, getString(R.string.service))
                        .setActiveColor(getResources().getColor(R.color.baseColor))
                        .setInactiveIcon(getResources().getDrawable(R.mipmap.ic_menu_service_off))
                )

                .addItem(new BottomNavigationItem(R.mipmap.ic_menu_aroundcity_on, getString(R.string.citycircle))
                        .setActiveColor(getResources().getColor(R.color.baseColor))
                        .setInactiveIcon(getResources().getDrawable(R.mipmap.ic_menu_aroundcity_off))
                )
                .addItem(new BottomNavigationItem(R.mipmap.ic_menu_myself_on, getString(R.string.mime))
                        .setActiveColor(getResources().getColor(R.color.baseColor))
                        .setInactiveIcon(getResources().getDrawable(R.mipmap.ic_menu_myself_off))
                )
                .setIconAnimation(false)
                .setLabelTextSize(12)
                .initialise();

        // From here on each tab selection reaches onTabSelected with the item's position.
        navigationBar.setTabSelectedListener(this);
    }

    @Override
    protected void control() {

        // Recreated from saved state, the restored home page stays; checkState takes it over.
        if (getSupportFragmentManager().findFragmentByTag(tags[0]) == null) {
            // Fresh start: home is added and becomes mCurrentFragment.
            setDefaultFragment();
        }
    }


    /**
     * 设置默认启动主页
     */
    private void setDefaultFragment() {
        // Home is added under tags[0] so a recreated activity can find it again by tag;
        // mCurrentFragment is set so the first tab switch has a fragment to hide.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        mHome = new HomePageFragment();
        transaction.add(R.id.framelayout, mHome, tags[0]);
        transaction.commit();
        mCurrentFragment = mHome;
    }

    /**
     * Each case creates its fragment lazily, adds it under its tag the first time it is not yet
     * added, and otherwise only shows it. Example: home to service first time hides home and adds
     * service as "mSerF"; service back to home hides service and shows home. A position outside 0
     * to 3 commits an empty transaction and leaves mCurrentFragment as it was.
     */
    @Override
    public void onTabSelected(int position) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (position) {

            case 0:
                if (mHome == null) {
                    mHome = new HomePageFragment();
                }
                if (!mHome.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.framelayout, mHome,tags[position]);
                } else {
                    transaction.hide(mCurrentFragment).show(mHome);
                }
                mCurrentFragment = mHome;
                break;
            case 1:
                if (mSerF == null) {
                    mSerF = new ServiceHomeFragment();
                }
                if (!mSerF.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.framelayout, mSerF,tags[position]);
                } else {
                    transaction.hide(mCurrentFragment).show(mSerF);
                }
                mCurrentFragment = mSerF;
                break;
            case 2:
                if (cityCircleMainFragment == null) {
                    cityCircleMainFragment = new CityCircleMainFragment();
                }
                if (!cityCircleMainFragment.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.framelayout, cityCircleMainFragment,tags[position]);
                } else {
                    transaction.hide(mCurrentFragment).show(cityCircleMainFragment);
                }
                mCurrentFragment = cityCircleMainFragment;
                break;
            case 3:
                if (mIndCF == null) {
                    mIndCF = new IndividualCenterFragment();
                }
                if (!mIndCF.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.framelayout, mIndCF,tags[position]);
                } else {
                    transaction.hide(mCurrentFragment).show(mIndCF);
                }
                mCurrentFragment = mIndCF;
                break;
            default:
                break;
        }
        // One commit per selection, so the hide and the add or show are applied together.
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Tapping the tab already shown does nothing, so its fragment is not reloaded.
     */
    @Override
    public void onTabReselected(int position) {

    }

    /**
     * A null bundle starts over on the home tab. Otherwise (the activity recreated from saved
     * state) the restored fragments are looked up by the tags given in onTabSelected and become
     * the tabs' fragments again, and only home is shown, as the tab bar starts on home again; a
     * tab never opened has no fragment to hide.
     */
    private void checkState(Bundle saveInstanceBundle) {
        if (saveInstanceBundle == null) {
            setDefaultFragment();
        } else {
            mHome = (HomePageFragment) getSupportFragmentManager().findFragmentByTag(tags[0]);
            mSerF = (ServiceHomeFragment) getSupportFragmentManager().findFragmentByTag(tags[1]);
            cityCircleMainFragment = (CityCircleMainFragment) getSupportFragmentManager().findFragmentByTag(tags[2]);
            mIndCF = (IndividualCenterFragment) getSupportFragmentManager().findFragmentByTag(tags[3]);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .show(mHome);
            for (Fragment f : new Fragment[]{mSerF, cityCircleMainFragment, mIndCF}) {
                if (f != null) {
                    transaction.hide(f);
                }
            }
            transaction.commit();
            // Home is the shown fragment again, so the next tab switch hides it.
            mCurrentFragment = mHome;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this only when there is saved state, after onStart; by then the
        // fragment manager holds the restored fragments that checkState finds by tag.
        checkState(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in findView, so the bus drops this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到事件时跳转到服务Tab
     */
    @Subscribe
    public void onEventMainThread(String info) {
        // The String's content is not read: any String posted to the default bus selects tab 1,
        // the service tab.
        navigationBar.selectTab(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化默认偏好设置
     */
    public void initPreferenceDate() {
        SharedPreferences sp = getSharedPreferences(CommonConstant.SHAREDPREFERENCES.CITY_FILE_NAME, Context.MODE_PRIVATE);
        sp.getString(CommonConstant.SHAREDPREFERENCES.CITY_GO_INTO, null);
    }

    @Override
    public void onBackPressed() {
        // Example: with mExitTime 0, a press at time t shows the hint and records t; a press at
        // t+1500 is within 2000 ms and finishes; a press at t+2500 shows the hint again and starts
        // a new window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Snackbar.make(mFrame, R.string.exit_toast, Snackbar.LENGTH_LONG).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
