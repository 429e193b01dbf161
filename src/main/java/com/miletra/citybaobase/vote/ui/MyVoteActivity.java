package com.miletra.citybaobase.vote.ui;

import android.database.sqlite.SQLiteDatabase;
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
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.VoreListBean;
import com.miletra.greendao.VoreListBeanDao;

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
 * 我的参与（投票）：先显示 greenDAO 中保存的投票，再向服务器取 vote/myVoteList
 * (param {userToken, appId})，code 1 时用返回的列表替换保存的行并刷新。
 */
public class MyVoteActivity extends BaseActivity {

    private TextView mBackTV;
    private ListView mListView;
    private TextView mEmptyTV;
    private List<VoreListBean> mVoteList = new ArrayList<>();
    private MyVoteListAdapter mAdapter;
    private VoreListBeanDao voreListBeanDao;

    @Override
    protected void findView() {
        setContentView(R.layout.my_vote_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mListView = (ListView) findViewById(R.id.my_vote_list);
        mEmptyTV = (TextView) findViewById(R.id.my_vote_empty);
    }

    @Override
    protected void setDate() {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(this, "VoreListBean", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        voreListBeanDao = daoSession.getVoreListBeanDao();

        mAdapter = new MyVoteListAdapter(this, mVoteList);
        mListView.setAdapter(mAdapter);
        showStored();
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

    //显示本地保存的投票
    private void showStored() {
        mVoteList.clear();
        mVoteList.addAll(voreListBeanDao.queryBuilder().list());
        mAdapter.notifyDataSetChanged();
        mEmptyTV.setVisibility(mVoteList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void getMyVoteList() {
        if (UserInfoManager.getUser(this) == null) {
            return;
        }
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
            e.printStackTrace();
        }
        showProgressDialog();
        netModel.getMyVoteList(json.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                        Toast.makeText(MyVoteActivity.this, "网络不给力，稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        hideProgressDialog();
                        try {
                            JSONObject j = new JSONObject(s);
                            if (j.getInt("code") == 1) {
                                JSONArray data = new JSONArray(j.getString("data"));
                                voreListBeanDao.deleteAll();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    VoreListBean bean = new VoreListBean();
                                    bean.setTitle(item.optString("title"));
                                    bean.setStart_time(item.optString("start_time"));
                                    bean.setEnd_time(item.optString("end_time"));
                                    bean.setView_num(item.optString("view_num"));
                                    bean.setSum(item.optString("sum"));
                                    voreListBeanDao.insert(bean);
                                }
                                showStored();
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
