/*
 * Shows the cities stored by SwitchCityModel as a three-column grid and records the one the user
 * taps against the current account. findView binds the views, fills the name list and reads the
 * "type" extra. setDate builds the recycler view and adapter, so it must run before control, which
 * hands the names to mAdapter. A tap stores the position; when opened with type 1 it also sends
 * the city to the server and goes to MainActivity.
 */
package com.miletra.standard.switchcity;

import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.commoncomponents.RecyclerViewRefresh.IRecyclerView;
import com.miletra.standard.MainActivity;
import com.miletra.standard.homepage.bean.CityBean;
import com.miletra.standard.login.model.SwitchCityModel;
import com.miletra.standard.switchcity.adapter.SwitchCityAdapter;

import java.util.ArrayList;

public class SwitchCityActivity extends BaseActivity implements SwitchCityAdapter.myItemClickListener {
    /**
     * Names are appended in query order, so entry i is the app name of the i-th CityBean from
     * queryCityData.
     */
    ArrayList<String> list = new ArrayList<>();
    @BindView(R.id.irecyclerview)
    IRecyclerView iRecyclerView;
    private SwitchCityAdapter mAdapter;
    private int type;//type ==1登录调用，type==0 切换城市入口
    @BindView(R.id.mTitleTV)
    TextView mTitle;

    @Override
    protected void findView() {
        this.setContentView(R.layout.switch_city_layout);
        ButterKnife.bind(this);
        initCity();
        // A missing extra gives 0, the plain city-switch entry, which only stores the choice and
        // closes.
        type = getIntent().getIntExtra("type", 0);
    }

    private void initCity() {
        ArrayList<CityBean> cityBeen = SwitchCityModel.getInstance(getApplicationContext()).queryCityData();
        for (CityBean info : cityBeen) {
            list.add(info.getAppName());
        }

    }

    @Override
    protected void setDate() {
        mTitle.setText("选择城市");
        // Three spans, scrolling vertically, so cities lay out three per row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        iRecyclerView.setLayoutManager(layoutManager);
        // Refresh and load-more are turned off because the list is filled once in findView and
        // never re-queried here.
        iRecyclerView.setPullToRefreshEnabled(false);
        iRecyclerView.setLoadingMoreEnabled(false);
        mAdapter = new SwitchCityAdapter(this);
        mAdapter.setOnItemClickListener(this);
        iRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void control() {
        mAdapter.setCityDate(list);
    }

    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onItemClickListener(View view, int position) {
        String userAccount = SwitchCityModel.getInstance(getApplicationContext()).getCurrentPhone();//用户账号
        // The position and account are saved before the type check, so both entry paths keep the
        // choice.
        SwitchCityModel.getInstance(getApplicationContext()).writeToPreference(position, userAccount);
        // Only the login path reports the city to the server with the user's token and opens
        // MainActivity.
        if(type==1) {
            SwitchCityModel.getInstance(getApplicationContext()).sendCityToServiceByLogin(UserInfoManager.getUser(getApplicationContext()).getUserToken());
            Intent intent=new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // cleared instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Both paths close this screen with the same slide animation that back uses.
        finish();
        overridePendingTransition( R.anim.push_left_in,R.anim.push_left_out);
    }
}
