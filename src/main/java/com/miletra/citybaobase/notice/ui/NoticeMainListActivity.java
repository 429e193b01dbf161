package com.miletra.citybaobase.notice.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.utils.StringUtil;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.beautydali.ui.BeautyDaliJoinMyProductActivity;
import com.miletra.citybaobase.interaction.ui.MyInteractionActivity;
import com.miletra.citybaobase.notice.adapter.NoticeAdapter;
import com.miletra.citybaobase.notice.bean.NoticeBean;
import com.miletra.citybaobase.vote.ui.MyVoteActivity;
import com.miletra.standard.login_new.net.VerificationCodeModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the current user's notices. The list is reloaded on every resume, pull-down, retry tap and
 * posted RemindMessage.
 */
public class NoticeMainListActivity extends BaseActivity implements NetWorkInterface {

    NoticeAdapter adapter;
    SuperListViewContainer mContainerSLVC;
    private PullToRefreshListView newsListView;
    ArrayList<NoticeBean> al = new ArrayList<>();
    private TextView mTitleTV;
    private Context mContext;
    String TAG = "NoticeMainListActivity";
    private VerificationCodeModel netModel;

    @Override
    protected void findView() {
        setContentView(R.layout.noticemainlist_main);
        mContainerSLVC = (SuperListViewContainer) findViewById(R.id.mVoteMianRTRLV);
        mTitleTV = (TextView) findViewById(R.id.mTitleTV);
        mContext = this;
        // Builds netModel, which every getListData call uses.
        initNetModel();
    }

    private void initNetModel() {
        Retrofit retrofitLogin = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL).build();
        netModel = retrofitLogin.create(VerificationCodeModel.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setDate, so the bus stops holding this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setDate() {
        EventBus.getDefault().register(this);
        // newsListView is assigned only here, and control() and all network callbacks use it, so
        // this must run before them.
        newsListView = new PullToRefreshListView(this);
        // The adapter gets the same al object, so al is only cleared and refilled, never
        // reassigned.
        adapter = new NoticeAdapter(this, al);
        newsListView.setAdapter(adapter);
        newsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mContainerSLVC.setmListRTRLV(newsListView);
        mTitleTV.setText("通知");
        mContainerSLVC.setNoDataText("暂没有消息通知");
        // Sets the same container state as a successful load, so the list area shows before the
        // first response arrives.
        mContainerSLVC.setState((byte) 3);
        adapter.notifyDataSetChanged();
        newsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                al.clear();
                adapter.notifyDataSetChanged();
                getListData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        al.clear();
        adapter.notifyDataSetChanged();
        getListData();
    }

    @Override
    protected void control() {
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {
            @Override
            public void tryAgain() {
                al.clear();
                adapter.notifyDataSetChanged();
                getListData();
            }
        });

        // Items whose module id matches none of these branches do nothing on click; each target
        // gets the extra "Selected" = 1.
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the pull-to-refresh header
                if(al.get(position - 1).getModuleId().equals("1A630A66986B90646F0BC0104A89FBF7")){
                    Intent intent = new Intent();
                    intent.setClass(NoticeMainListActivity.this,MyVoteActivity.class);
                    intent.putExtra("Selected",1);
                    startActivity(intent);
                }else if(al.get(position - 1).getModuleId().equals("4242FEBFDEBFC3C97079B0F8A00AA216")){
                    Intent intent = new Intent();
                    intent.setClass(NoticeMainListActivity.this,MyInteractionActivity.class);
                    intent.putExtra("Selected",1);
                    startActivity(intent);
                }else if(al.get(position - 1).getModuleId().equals("2014521D2D785C53BDC693CE5533E077")){
                    Intent intent = new Intent();
                    intent.setClass(NoticeMainListActivity.this,BeautyDaliJoinMyProductActivity.class);
                    intent.putExtra("Selected",1);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Expects errCode 0 and an AES-encoded JSON array under "data". An empty array sets state 1
     * and leaves al untouched. Any other errCode changes neither the list nor the state.
     */
    @Override
    public void success(String httpResult, int code) {
        hideProgressDialog();
        newsListView.onRefreshComplete();
        try {
            JSONObject j = new JSONObject(httpResult);
            if (j.getInt("errCode") == 0) {
                Log.v(TAG, j.getString("data").isEmpty() + "<=");
                String s = AES.decode(j.getString("data"));
                Log.v(TAG, "====1==》" + s);
                Gson g = new Gson();
                JSONArray ja = new JSONArray(s);
                if (ja.length() == 0) {
                    mContainerSLVC.setState((byte) 1);
                } else {
                    al.clear();
                    for (int i = 0; i < ja.length(); i++) {
                        NoticeBean bean = g.fromJson(ja.get(i).toString(), NoticeBean.class);
                        al.add(bean);
                    }
                    mContainerSLVC.setState((byte) 3);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the spinner and the pull-to-refresh, then sets container state 2.
     */
    @Override
    public void failed(String str, int code) {
        hideProgressDialog();
        newsListView.onRefreshComplete();
        mContainerSLVC.setState((byte) 2);
    }

    /**
     * 获取通知列表
     */
    public void getListData() {
        showProgressDialog();
        JSONObject json = new JSONObject();
        try {
            // With no logged-in user, an empty token is still sent rather than leaving the key
            // out.
            if (UserInfoManager.getUser(mContext) != null) {
                json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            } else {
                json.put("userToken", "");
            }
            String json_string = json.toString();
            // The request runs on a new thread, but results come back on the main thread, where
            // al, the adapter and the views are touched.
            netModel.getUserNoticeList(json_string).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() { // 网络请求结束方法
                        }

                        @Override
                        public void onError(Throwable e) { // 网络请求异常方法
                            // Skips the dialog once the activity is finishing, because its window
                            // may already be going away.
                            if (!isFinishing()) {
                                hideProgressDialog();
                            }
                            newsListView.onRefreshComplete();
                            e.printStackTrace();
                            mContainerSLVC.setState((byte) 1);
                        }

                        @Override
                        public void onNext(String result) { // 网络请求成功
                            if (!isFinishing()) {
                                hideProgressDialog();
                            }
                            newsListView.onRefreshComplete();
                            Logger.json(result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Only code 1 changes the list. Any other code, or a JSON error,
                                // leaves the rows and container state as they were.
                                if (jsonObject.getInt("code") == 1) {
                                    String data = jsonObject.getString("data");
                                    if (!StringUtil.isEmpty(data)) {
                                        Gson g = new Gson();
                                        JSONArray array = new JSONArray(data);
                                        // Clears again right before refilling, because the
                                        // event-driven reload does not clear al before the
                                        // request.
                                        al.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            NoticeBean bean = g.fromJson(array.get(i).toString(), NoticeBean.class);
                                            al.add(bean);
                                        }
                                        mContainerSLVC.setState((byte) 3);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // Empty "data" sets state 1 without clearing al here.
                                        mContainerSLVC.setState((byte) 1);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void back(View v) {
        this.finish();
        NoticeMainListActivity.this.overridePendingTransition(R.anim.push_bottom_in,
                R.anim.push_left_out);
    }

    /**
     * Reloads on every RemindMessage posted while registered, that is, between setDate and
     * onDestroy.
     */
    @Subscribe
    public void onEventMainThread(RemindMessage obj) {
        getListData();
    }

}
