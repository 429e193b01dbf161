/*
 * Shows a pull-to-refresh list of business activities. The list is first filled from a JSON array
 * cached in a greenDAO table, then from paged server responses. getData builds the request, passes
 * it through AES.encode and posts it with HttpProxy under action 1; the reply comes back through
 * the NetWorkInterface callbacks success or failed. All of these paths share mPage and
 * mActivitiesList: page 1 replaces the list and the cached copy, later pages are appended, and
 * mPage moves on only after a non-empty page.
 */
package com.miletra.citybaobase.activities.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miletra.citybaobase.activities.adapter.ActivitiesListAdapter;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.citycircle.bean.GanjiBean;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessActivitiesFragment extends BaseFragment implements NetWorkInterface {

    /**
     * Next page to request. It is reset to 1 to reload from the start, and success raises it by
     * one after each page that returned rows.
     */
    private int mPage = 1;
    String TAG= "BusinessActivitiesFragment";

    private PullToRefreshListView mActivitiesListRTRLV;     //上下拉控件

    ActivitiesListAdapter mAdapter;
    private SuperListViewContainer mContainerSLVC;

    List<GanjiBean> mActivitiesList = new ArrayList<>();

    /**
     * Stays true until a refresh gesture or the first failure. While it is true, failed skips its
     * toast, so an error during the initial load is shown only through the container state.
     */
    private boolean isFistTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activities_business, container, false);
        // The container holds the refreshable list built in code below and switches the view
        // between the numbered states passed to setState.
        mContainerSLVC = (SuperListViewContainer) view.findViewById(R.id.mActivitiesListRTRLV);
        mActivitiesListRTRLV = new PullToRefreshListView(getActivity());
        mActivitiesListRTRLV.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new ActivitiesListAdapter(getActivity(), mActivitiesList);
        mActivitiesListRTRLV.setAdapter(mAdapter);
        mPage = 1;
        mActivitiesList.clear();
        // Starts the page-1 request before the cache is read further down. success clears the list
        // only on a page-1 reply with flag 0, and that reply then replaces whatever the cache put
        // in.
        getData(mPage);
        mContainerSLVC.setmListRTRLV(mActivitiesListRTRLV);
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {
            @Override
            public void tryAgain() {
                // Clearing the list first lets the retry start cleanly from page 1 after the empty
                // or failed state was shown.
                mActivitiesList.clear();
                mPage = 1;
                getData(mPage);
            }
        });

        mActivitiesListRTRLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivitiesDetailsActivity.class);
                // The clicked position is one ahead of the list index. For example, position 1
                // reads element 0 of mActivitiesList, and the same element supplies every extra.
                intent.putExtra("mURL", mActivitiesList.get(position - 1).getUrl());
                intent.putExtra("MainTitle", mActivitiesList.get(position - 1).getActTitle());
                intent.putExtra("logoImage", mActivitiesList.get(position - 1).getActLogo());
                intent.putExtra("AcId", mActivitiesList.get(position - 1).getPkid());
                intent.putExtra("mTitle", "商业活动");

                startActivity(intent);

            }
        });
        mActivitiesListRTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A user gesture ends the first-load phase, so later failures show a toast.
                isFistTime = false;
                // Pull-down resets the page but keeps the current rows. The list is cleared only
                // when the page-1 reply succeeds, so a failed refresh leaves the old items on
                // screen.
                mPage = 1;
                getData(mPage);

                Log.v("aa", "下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFistTime = false;
                // Pull-up requests mPage as the last success left it. For example, after page 1
                // returned rows, mPage is 2 and this asks for page 2.
                getData(mPage);
                Log.v("aa", "上拉加载");
            }
        });

        // Opens the greenDAO database and keeps the DAO in a field, because success writes each
        // fresh page 1 back through it.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "JsonStringBean", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        jsonStringBeanDao = daoSession.getJsonStringBeanDao();

        // Cached rows are keyed by model name, and only the first match is used.
        List<JsonStringBean> list = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("BusinessActivities")).build().list();
        if (list.size() > 0) {
            localCahceBean = list.get(0);
            String str = localCahceBean.getJsonString();
            Log.v(TAG, "解密后=====" + str);
            try {
                JSONArray al = new JSONArray(str);

                Gson g = new Gson();

                for (int i = 0; i < al.length(); i++) {

                    GanjiBean bean = g.fromJson(al.get(i).toString(), GanjiBean.class);
                    mActivitiesList.add(bean);
                }
                mPage = 1;
                // State 3 is set once the cached rows are loaded; an empty cached array switches
                // it to state 1 instead.
                mContainerSLVC.setState((byte) 3);
                if (mPage == 1){
                    if (al.length() == 0){
                        mContainerSLVC.setState((byte) 1);
                    }

                }
                mAdapter.notifyDataSetChanged();


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // No cached row for this model sets state 0.
            mContainerSLVC.setState((byte) 0);
        }
        return view;
    }

    /**
     * The parameter shadows the field, so the caller's page goes into pageIndex, while success
     * later reads the field. The fixed activityType "2" selects this list's type, and action 1 is
     * the only action success handles.
     */
    void getData(int mPage) {

        JSONObject json = new JSONObject();
        try {
            json.put("regionCode", Config.REGION_CODE);
            json.put("activityType", "2");
            json.put("pageIndex", mPage);
            json.put("appId", Config.APPID);

            Log.v(TAG, "加密前==>" + json.toString());
            String s = AES.encode(json.toString());
            Log.v(TAG, "加密后==>" + s);
            new HttpProxy().makePost(BusinessActivitiesFragment.this, s, "http://api.portal.example:8062/web/appactivity/getActivityList", 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the cached row loaded in onCreateView, or the row created on the first page-1 success.
     * Reusing it makes later saves write through the same bean.
     */
    JsonStringBean localCahceBean;

    DaoMaster.OpenHelper helper;
    SQLiteDatabase db;
    DaoMaster daoMaster;
    DaoSession daoSession;
    JsonStringBeanDao jsonStringBeanDao;

    @Override
    public void success(String s, int action) {

        hideProgressDialog();

        mActivitiesListRTRLV.setVisibility(View.VISIBLE);
        mActivitiesListRTRLV.onRefreshComplete();

        // A flag of 0 marks a usable reply; its data field is a JSON array string that is both
        // cached and parsed.
        if (action == 1) {
            Log.v(TAG, "1原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("flag") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    // The page is taken from the field, because the reply does not say which page
                    // it answers.
                    if (mPage == 1) {


                        if (localCahceBean == null) {
                            localCahceBean = new JsonStringBean();
                            localCahceBean.setJsonString(j.getString("data"));
                            localCahceBean.setModleName("BusinessActivities");
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        } else {
                            localCahceBean.setJsonString(j.getString("data"));
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        }
                        mActivitiesList.clear();
                    }


                    // Every element is turned into a GanjiBean with Gson and appended, and each
                    // one sets state 3.
                    String ssss = j.getString("data");

                    JSONArray al = new JSONArray(ssss);

                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        GanjiBean bean = g.fromJson(al.get(i).toString(), GanjiBean.class);
                        mActivitiesList.add(bean);
                        Log.v("11===>", String.valueOf(bean.getActLogo()));
                        mAdapter.notifyDataSetChanged();
                        Log.v(TAG, "解密前=ddd=》" + mActivitiesList.size());
                        mContainerSLVC.setState((byte) 3);
                    }
                    // Example: page 1 with 0 items sets state 1 and leaves mPage at 1; page 1 with
                    // 8 items raises mPage to 2.
                    if (al.length() == 0 && mPage == 1) {
                        mContainerSLVC.setState((byte) 1);
                    }
                    if (al.length() > 0) {
                        mPage++;
                    }


                } else {

                    // Any non-zero flag shows the empty state and a toast. mPage and the list stay
                    // unchanged.
                    mContainerSLVC.setState((byte) 1);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "暂无活动列表", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String s, int action) {
        mActivitiesListRTRLV.onRefreshComplete();

        // The list is hidden and state 2 shown only when nothing is loaded, neither from the cache
        // nor from an earlier page.
        if (mActivitiesList.size() == 0) {
            mContainerSLVC.setState((byte) 2);
            mActivitiesListRTRLV.setVisibility(View.GONE);
            mContainerSLVC.setState((byte) 2);
        }
        if (!isFistTime && getActivity() != null) {

            Toast.makeText(getActivity(), "网络不给力，稍后再试", Toast.LENGTH_LONG).show();
        }
        isFistTime = false;
    }
}
