/*
 * Shows a pull-to-refresh list of culture activities, filled first from a greenDAO cache and then
 * from paged server replies. getData sends a JSON query string through a Retrofit service created
 * in initNetModel. The reply is handled on the main thread by an RxJava Observer: onNext parses
 * and caches it, onError shows the failure state, and onCompleted restores the list view. The
 * success and failed callbacks repeat the same parsing and failure logic for replies marked by
 * flag. mPage and mActivitiesList are shared by every path: page 1 replaces the rows and the
 * cache, and later pages append. The fragment also scrolls to the top when a matching
 * RemindMessage arrives over EventBus.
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

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.activities.adapter.ActivitiesListAdapter;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.citycircle.CityCircleNet;
import com.miletra.citybaobase.citycircle.bean.GanjiBean;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CultureActivitiesFragment extends BaseFragment implements NetWorkInterface {

    /**
     * Next page to request. Each non-empty reply raises it to one past the page that was asked
     * for.
     */
    private int mPage = 1;
    String TAG= "CultureActivities";

    private PullToRefreshListView mActivitiesListRTRLV;     //上下拉控件

    ActivitiesListAdapter mAdapter;
    private SuperListViewContainer mContainerSLVC;

    List<GanjiBean> mActivitiesList = new ArrayList<>();

    /**
     * While this is true, a failure is not reported with a toast. onHiddenChanged sets it back to
     * true each time the fragment is shown again.
     */
    private boolean isFistTime = true;

    /**
     * Created in initNetModel before the first getData call in onCreateView, because getData
     * dereferences it directly.
     */
    private CityCircleNet netModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activities_culture, container, false);

        // Registration here is paired with the unregister in onDestroy; onEventMainThread receives
        // the events.
        EventBus.getDefault().register(this);
        initNetModel();

        mContainerSLVC = (SuperListViewContainer) view.findViewById(R.id.mActivitiesListRTRLV);
        mActivitiesListRTRLV = new PullToRefreshListView(getActivity());
        mActivitiesListRTRLV.setMode(PullToRefreshBase.Mode.BOTH);

        mAdapter = new ActivitiesListAdapter(getActivity(), mActivitiesList);
        mActivitiesListRTRLV.setAdapter(mAdapter);
        mPage = 1;
        mActivitiesList.clear();
        // The page-1 request goes out before the cache is read below. Its onNext clears the list
        // on success, so network rows replace the cached ones.
        getData(mPage);
        mContainerSLVC.setmListRTRLV(mActivitiesListRTRLV);
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {
            @Override
            public void tryAgain() {
                mPage = 1;
                // Retry restarts from page 1 with an empty list, so the loaded rows are not mixed
                // with stale ones.
                mActivitiesList.clear();
                getData(mPage);
            }
        });

        mActivitiesListRTRLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActivitiesDetailsActivity.class);
                // Row positions are one ahead of list indices. Tapping position 3 opens element 2
                // of mActivitiesList.
                intent.putExtra("mURL", mActivitiesList.get(position - 1).getUrl());
                intent.putExtra("MainTitle", mActivitiesList.get(position - 1).getActTitle());
                intent.putExtra("logoImage", mActivitiesList.get(position - 1).getActLogo());
                intent.putExtra("AcId", mActivitiesList.get(position - 1).getPkid());
                intent.putExtra("mTitle", "赶集");
                startActivity(intent);

            }
        });
        mActivitiesListRTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFistTime = false;
                // Pull-down resets the page but keeps the rows on screen. They are cleared only
                // when the page-1 reply succeeds.
                mPage = 1;
                getData(mPage);

                Log.v("aa", "下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFistTime = false;
                // Pull-up asks for the page onNext set last. For example, after page 1 returned
                // rows, this asks for page 2.
                getData(mPage);
                Log.v("aa", "上拉加载");
            }
        });

        // Opens the greenDAO database shared with the other list fragments; rows are told apart by
        // model name.
        helper = new DaoMaster.DevOpenHelper(getActivity(), "JsonStringBean", null);
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        jsonStringBeanDao = daoSession.getJsonStringBeanDao();

        // Only the first cached row for this model is read. It holds the raw data array of the
        // last successful page-1 reply.
        List<JsonStringBean> list = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("CultureActivities")).build().list();
        if (list.size() > 0) {
            localCahceBean = list.get(0);
            String str = localCahceBean.getJsonString();
            try {
                JSONArray al = new JSONArray(str);

                Gson g = new Gson();

                for (int i = 0; i < al.length(); i++) {

                    GanjiBean bean = g.fromJson(al.get(i).toString(), GanjiBean.class);
                    mActivitiesList.add(bean);
                }
                mPage = 1;
                // State 3 is set after a cached load, or state 1 when the cached array is empty.
                // When nothing is cached, the container state is left unchanged.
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

        }
        return view;
    }
    private void initNetModel() {
        // The scalars converter passes the body through as a plain String, and the RxJava adapter
        // lets getGanjiList return an observable.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        netModel = retrofit.create(CityCircleNet.class);
    }


    /**
     * The progress dialog opened here is closed in onNext or onError. offset carries the page
     * number and limit asks for 5 rows. For example, the second page is requested as offset 2,
     * limit "5".
     */
    void getData(int Page) {
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            json.put("activityType", "1");
            json.put("offset", Page);
            json.put("limit", "5");
            String s = json.toString();

            netModel.getGanjiList(s)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                        // Runs only after a normal end of the stream, so the list becomes visible
                        // again after an earlier onError hid it.
                        mActivitiesListRTRLV.setVisibility(View.VISIBLE);
                        mActivitiesListRTRLV.onRefreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        mActivitiesListRTRLV.onRefreshComplete();

                        // The list is hidden and state 2 shown only when no rows are loaded; a
                        // failure during paging keeps the existing rows.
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

                    @Override
                    public void onNext(String s) {
                        hideProgressDialog();
                        Logger.json(s);
                        try {
                            JSONObject j = new JSONObject(s);
                            // A code of 1 marks a usable reply; its data field is a JSON array
                            // string.
                            if (j.getInt("code") == 1) {
                                // Only page 1 is cached and resets the list, so later pages append
                                // to what is shown. The page is the one this request asked for.
                                if (Page == 1) {


                                    if (localCahceBean == null) {
                                        localCahceBean = new JsonStringBean();
                                        localCahceBean.setJsonString(j.getString("data"));
                                        localCahceBean.setModleName("CultureActivities");
                                        jsonStringBeanDao.insertOrReplace(localCahceBean);
                                    } else {
                                        localCahceBean.setJsonString(j.getString("data"));
                                        jsonStringBeanDao.insertOrReplace(localCahceBean);
                                    }
                                    mActivitiesList.clear();
                                }


                                String ssss = j.getString("data");

                                JSONArray al = new JSONArray(ssss);

                                Gson g = new Gson();
                                for (int i = 0; i < al.length(); i++) {
                                    GanjiBean bean = g.fromJson(al.get(i).toString(), GanjiBean.class);
                                    mActivitiesList.add(bean);
                                    mAdapter.notifyDataSetChanged();
                                }
                                // State 3 is set for any successful reply, then replaced by state
                                // 1 when page 1 is empty.
                                mContainerSLVC.setState((byte) 3);
                                if (al.length() == 0 && Page == 1) {
                                    mContainerSLVC.setState((byte) 1);
                                }
                                // Example: a request for page 2 that returns 5 rows sets mPage to
                                // 3. An empty reply leaves mPage unchanged, so the next pull-up
                                // asks for the same page again.
                                if (al.length() > 0) {
                                    mPage = Page + 1;
                                }


                            } else {

                                // Any code other than 1 shows state 1 and keeps the rows and
                                // mPage.
                                mContainerSLVC.setState((byte) 1);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed shows state 2, even when earlier rows
                            // are loaded.
                            mContainerSLVC.setState((byte) 2);
                        }
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The cached row loaded in onCreateView, or the row created on the first page-1 success.
     * Saving through it keeps updating that bean.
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

        // Only action 1 is parsed. Success is judged by flag 0 here, not by the code field that
        // onNext checks.
        if (action == 1) {
            Log.v(TAG, "1原始数据==》" + s);
            try {
                JSONObject j = new JSONObject(s);
                if (j.getInt("flag") == 0) {
                    Log.v(TAG, "解密前==》" + j.getString("data"));
                    // This path reads the mPage field instead of a request argument, so the field
                    // must still hold the page that was requested when the reply arrives.
                    if (mPage == 1) {


                        if (localCahceBean == null) {
                            localCahceBean = new JsonStringBean();
                            localCahceBean.setJsonString(j.getString("data"));
                            localCahceBean.setModleName("CultureActivities");
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        } else {
                            localCahceBean.setJsonString(j.getString("data"));
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        }
                        mActivitiesList.clear();
                    }


                    String ssss = j.getString("data");

                    JSONArray al = new JSONArray(ssss);
                    // State is set before the rows are added: state 3, or state 1 for an empty
                    // first page.
                    mContainerSLVC.setState((byte) 3);
                    if (al.length() == 0 && mPage == 1) {
                        mContainerSLVC.setState((byte) 1);
                    }

                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        GanjiBean bean = g.fromJson(al.get(i).toString(), GanjiBean.class);
                        mActivitiesList.add(bean);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (al.length() > 0) {
                        mPage++;
                    }


                } else {

                    mContainerSLVC.setState((byte) 1);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                mContainerSLVC.setState((byte) 2);
            }
        }
    }

    @Override
    public void failed(String s, int action) {
        hideProgressDialog();

        mActivitiesListRTRLV.onRefreshComplete();

        // Same rule as onError: state 2 and a hidden list only when no rows are loaded.
        if (mActivitiesList.size() == 0) {
            mContainerSLVC.setState((byte) 2);
            mActivitiesListRTRLV.setVisibility(View.GONE);
            mContainerSLVC.setState((byte) 2);
        }
        if (!isFistTime) {
        }
        isFistTime = false;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Logger.v("CultureActivitiesFragment in onHiddenChanged");
            // Each time the fragment is shown again it reloads page 1, and isFistTime is set back
            // so a failure on that reload shows no toast.
            isFistTime = true;
            mPage = 1;
            getData(mPage);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(RemindMessage event) {
        super.onEventMainThread(event);
        // Matches the exact message text as it stands. Any other RemindMessage is only passed on
        // to the base class above.
        if (event.getMsg().equals("retrun to top")) {
            mActivitiesListRTRLV.getRefreshableView().smoothScrollToPosition(0);


        }
    }
}
