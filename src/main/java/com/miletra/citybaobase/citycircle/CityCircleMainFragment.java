/*
 * Shows two tabs in one container and switches between them with hide and show instead of replace,
 * so a tab keeps its state once it has been added. The feed tab (ScoopsFragment) is added by
 * default when the view is created. Each tab fragment is created lazily and added on its first
 * selection, and mCurrentFragment tracks which one the next click hides. A quick double tap on the
 * toolbar posts an EventBus message that the feed tab answers by scrolling to its top. Visibility
 * changes and resumes are passed on to whichever tab is visible.
 */
package com.miletra.citybaobase.citycircle;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.activities.ui.CultureActivitiesFragment;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;

import org.greenrobot.eventbus.EventBus;

public class CityCircleMainFragment extends Fragment{

    private Toolbar toolbar;
    private Button scoops,market;
    private FrameLayout frameLayout;
    /**
     * Uptime stamps of the last two toolbar taps, oldest first; each tap shifts the array left and
     * writes the new stamp into the last slot.
     */
    private long[] mHits = new long[2];

    /**
     * Must be non-null before either tab button is clicked, because each click hides it in the
     * same transaction; initDefaultFragment sets it.
     */
    private Fragment mCurrentFragment;
    private CultureActivitiesFragment mCaf;
    private ScoopsFragment scoopsFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.citycircle_main_layout,container,false);

        return view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.citycircle_toolbar);
        scoops = (Button) view.findViewById(R.id.scoops_tv);
        market = (Button) view.findViewById(R.id.market_tv);

        // Runs before the click listeners are set, so mCurrentFragment already points at the feed
        // tab when the first click hides it.
        initDefaultFragment();

        // Tab transactions go through the activity's fragment manager, so R.id.citycircle_fragment
        // is looked up in the activity's view hierarchy.
        final FragmentManager manager =getActivity().getSupportFragmentManager();


        scoops.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoops.setSelected(true);
                market.setSelected(false);
                FragmentTransaction transaction = manager.beginTransaction();

                if (null == scoopsFragment) {
                    scoopsFragment = new ScoopsFragment();
                }

                // The first selection adds the tab to the container and later selections only show
                // it, keeping the same instance; hide and show also trigger each tab's
                // onHiddenChanged.
                if (!scoopsFragment.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.citycircle_fragment,scoopsFragment);


                } else {
                    transaction.hide(mCurrentFragment).show(scoopsFragment);

                }

                mCurrentFragment = scoopsFragment;

                transaction.commit();

            }
        });
        market.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scoops.setSelected(false);
                market.setSelected(true);
                FragmentTransaction transaction = manager.beginTransaction();

                if (null == mCaf) {
                    mCaf = new CultureActivitiesFragment();
                }

                if (!mCaf.isAdded()) {
                    transaction.hide(mCurrentFragment).add(R.id.citycircle_fragment,mCaf);


                } else {
                    transaction.hide(mCurrentFragment).show(mCaf);

                }

                mCurrentFragment = mCaf;

                transaction.commit();

            }
        });



        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //实现数组中的数据移位操作：索引1后面的元素移动到索引0位置(左移)

                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                // With taps at uptime 10000 and 10300, the difference is 300 ms, under 500, so the
                // scroll-to-top message is posted.
                if (mHits[mHits.length - 1] - mHits[0]<500) {
                    // The text must equal the one ScoopsFragment.onEventMainThread compares
                    // against, or no scroll happens.
                    EventBus.getDefault().post(new RemindMessage("retrun to top"));
                }
            }
        });

    }

    /**
     * Uses the same container and fragment manager as the tab clicks, marks the feed button as
     * selected and records the feed tab as current.
     */
    private void initDefaultFragment() {
        scoops.setSelected(true);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (null == scoopsFragment) {
            scoopsFragment = new ScoopsFragment();
        }
        transaction.add(R.id.citycircle_fragment,scoopsFragment);
        transaction.commit();
        mCurrentFragment = scoopsFragment;
    }
    /**
     * Only the call that makes this fragment visible is passed on, and only to whichever tab is
     * currently not hidden. On the first resume the feed tab is not added yet; it loads by itself.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            if (scoopsFragment != null && scoopsFragment.isAdded() && !scoopsFragment.isHidden()) {
                scoopsFragment.onHiddenChanged(hidden);
            }else if(mCaf != null && !mCaf.isHidden()){
                mCaf.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the current visibility to the visible tab on each resume; for the feed tab, a
        // visible resume reloads page 1.
        onHiddenChanged(isHidden());
    }
}
