/*
 * Shows the logged-in user's vote participations in a ListView whose adapter shares mVoteList.
 * setDate binds the adapter, shows the empty label at once, then fires one request through a
 * Retrofit client built on each call. The reply arrives on the main thread, where a code 1 answer
 * refills mVoteList and showList refreshes both the list and the label. A logged-out user gets no
 * request, so the empty label stays.
 */
package com.miletra.citybaobase.vote.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.MyVoteListAdapter;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.vote.net.VoteNet;
import com.miletra.greendao.VoreListBean;

import java.util.ArrayList;
import java.util.List;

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
 * 我的参与（投票）：向服务器取 vote/myVoteList (param {userToken, appId})，code 1 时显示返回的列表。
 */
public class MyVoteActivity extends BaseActivity {

    private TextView mBackTV;
    private ListView mListView;
    private TextView mEmptyTV;
    /**
     * Created once and only ever cleared and refilled, never replaced, because the adapter holds
     * this same instance.
     */
    private List<VoreListBean> mVoteList = new ArrayList<>();
    private MyVoteListAdapter mAdapter;

    @Override
    protected void findView() {
        setContentView(R.layout.my_vote_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mListView = (ListView) findViewById(R.id.my_vote_list);
        mEmptyTV = (TextView) findViewById(R.id.my_vote_empty);
    }

    @Override
    protected void setDate() {
        mAdapter = new MyVoteListAdapter(this, mVoteList);
        mListView.setAdapter(mAdapter);
        // Run before the request, so the empty label shows instead of a blank screen while
        // loading.
        showList();
        getMyVoteList();
    }

    @Override
    protected void control() {
        mBackTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //显示投票列表
    private void showList() {
        mAdapter.notifyDataSetChanged();
        // The label shows only at zero items, for example after a code 1 reply whose data array is
        // empty.
        mEmptyTV.setVisibility(mVoteList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getMyVoteList() {
        if (UserInfoManager.getUser(this) == null) {
            return;
        }
        // The scalars converter hands the body over as a raw String, which onNext parses by hand.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Config.LOGIN_URL)
                .build();
        VoteNet netModel = retrofit.create(VoteNet.class);
        JSONObject json = new JSONObject();
        try {
            json.put("userToken", UserInfoManager.getUser(this).getUserToken());
            json.put("appId", Config.APPID);
        } catch (JSONException e) {
            // A JSON error is only printed; the request still goes out with whatever keys were
            // added.
            e.printStackTrace();
        }
        showProgressDialog();
        // Network work runs on a new thread and the callbacks run on the main thread, where the
        // views and the list are touched.
        netModel.getMyVoteList(json.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError and onNext both hide the dialog; onCompleted, which follows
                        // onNext, has nothing left to do.
                        hideProgressDialog();
                        Toast.makeText(MyVoteActivity.this, "网络不给力，稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        hideProgressDialog();
                        try {
                            JSONObject j = new JSONObject(s);
                            if (j.getInt("code") == 1) {
                                // getString returns the data value as text, so this parses whether
                                // the server sends an array or an array encoded as a string.
                                JSONArray data = new JSONArray(j.getString("data"));
                                // Cleared only after code 1 and a parsed data array, so a failing
                                // reply keeps the previous list.
                                mVoteList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    VoreListBean bean = new VoreListBean();
                                    // optString gives an empty string for a missing key, and every
                                    // field, counts included, is stored as text.
                                    bean.setTitle(item.optString("title"));
                                    bean.setStart_time(item.optString("start_time"));
                                    bean.setEnd_time(item.optString("end_time"));
                                    bean.setView_num(item.optString("view_num"));
                                    bean.setSum(item.optString("sum"));
                                    mVoteList.add(bean);
                                }
                                showList();
                            } else {
                                Toast.makeText(MyVoteActivity.this, j.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
