/*
 * Shows the interaction feed in a pull-to-refresh list, fed from a locally cached JSON page and
 * from paged POST requests. On view creation it opens a greenDAO table and shows the cached page
 * if one exists, or otherwise requests page 1. Responses arrive through success and failed, which
 * parse the data array into mList, rewrite the cache on page 1 and advance mPage. Becoming visible
 * restarts analytics and reloads page 1; pull-down reloads page 1 and pull-up requests mPage. Taps
 * open the detail screen, the add button checks login and storage permission before opening the
 * editor, and an EventBus message scrolls the list to the top.
 */
package com.miletra.citybaobase.citycircle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.interaction.adapter.MyListAdapter;
import com.miletra.citybaobase.interaction.bean.InteractionBean;
import com.miletra.citybaobase.interaction.ui.AddInteractionActivity;
import com.miletra.citybaobase.interaction.ui.InteractionDetailActivity;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：互动
 */
public class ScoopsFragment extends BaseFragment implements NetWorkInterface {

    /**
     * Also used as the analytics page name in onHiddenChanged.
     */
    public static final String TAG = "InteractionMainActivity";

    private PullToRefreshListView listView;
    private ArrayList<InteractionBean> mList = new ArrayList<>();
    private ImageView mToBuild, mLikes, uLikes;
    private Context mContext;
    private MyListAdapter mAdapter;
    private SuperListViewContainer mContainerSLVC;
    /**
     * Next page to request; it is reset to 1 for reloads and incremented only after a non-empty
     * page arrives.
     */
    private int mPage = 1;
    /**
     * While true, failed() shows no toast; it is set when the tab becomes visible and cleared by
     * any refresh gesture or by the first failure.
     */
    private boolean isFistTime = true;
    DaoMaster.OpenHelper helper;
    SQLiteDatabase db;
    DaoMaster daoMaster;
    DaoSession daoSession;
    JsonStringBeanDao jsonStringBeanDao;
    /**
     * Cache row for the feed, kept after loading or first save so that later page-1 responses
     * write back through the same object.
     */
    JsonStringBean localCahceBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interaction_layout, container, false);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        // The order matters: findView sets mContext and the container that setDate needs, and
        // setDate creates listView, which control() wires up.
        setDate();
        control();
    }

    protected void findView(View view) {
        mContext = getContext();
        mContainerSLVC = (SuperListViewContainer) view.findViewById(R.id.mContainerSLVC);
        mToBuild = (ImageView) view.findViewById(R.id.tobuild);
    }

    protected void setDate() {
        // The list is built in code and handed to the container rather than inflated; Mode.BOTH
        // enables both pull-down and pull-up, which control() handles.
        listView = new PullToRefreshListView(mContext);
        // The adapter is given the width from getScreenWidth and a height of 110dp, both converted
        // to pixels.
        mAdapter = new MyListAdapter(mContext, mList, getScreenWidth(), dp2px(110));
        Log.v(TAG,"=====圈子详情===="+mList);
        listView.setAdapter(mAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        mContainerSLVC.setmListRTRLV(listView);
        // Opens the greenDAO database; the cache is the set of rows whose ModleName is
        // "InteractionMain", and only the first such row is used.
        helper = new DaoMaster.DevOpenHelper(mContext,"JsonStringBean", null);
        db = helper.getWritableDatabase();
        //注意：该数据库连接属于DaoMaster，所以多个 Session 指的是相同的数据库连接。
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        jsonStringBeanDao = daoSession.getJsonStringBeanDao();
        List<JsonStringBean> list = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("InteractionMain")).build().list();
        // When a cached page exists, the list is filled from it and no request is made here; fresh
        // data comes when the tab is shown or refreshed.
        if (list.size() > 0){
            localCahceBean = list.get(0);
            String str= localCahceBean.getJsonString();
            Log.v(TAG,"解密后====="+str);
            JSONArray al = null;
            try {
                al = new JSONArray(str);
                Gson g = new Gson();
                for (int i = 0; i < al.length(); i++) {
                    InteractionBean bean = g.fromJson(al.get(i).toString(), InteractionBean.class);
                    mList.add(bean);
                }
                // Cached content counts as page 1, so the next pull-up requests page 1 again, and
                // success() then replaces both the list and the cache.
                mPage = 1;
                // An empty cached array shows the no-data text in state 1; otherwise the state is
                // 3, the same states success() uses.
                if (mPage == 1 && al.length() == 0) {
                    mContainerSLVC.setNoDataText("\t还未发布过相关内容\n点击红色按钮尝试发布内容");
                    mContainerSLVC.setState((byte) 1);
                } else {
                    mContainerSLVC.setState((byte) 3);
                }

                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // With no cache, page 1 is requested and the container stays in state 0 until a
            // response arrives.
            getCircleListData(mPage);
            mContainerSLVC.setState((byte) 0);
        }


    }

    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Returns one third of the screen width minus 40dp, not the full width; for example, 1080
        // px at density 3 gives (1080 - 120) / 3 = 320.
        int w = (int) (((screenWidth - dp2px(40)) * 1.0f / 3));
        Log.v("yjq", "screenWidth -- " + screenWidth);
        return w;
    }


    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer; 110dp at
        // density 2.75 gives 302.5 + 0.5, truncated to 303.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public int px2dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Uses the same rounding as dp2px; 303 px at density 2.75 gives about 110.18 + 0.5,
        // truncated to 110.
        return (int) (pxValue / scale + 0.5f);
    }

    protected void control() {
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {
            @Override
            public void tryAgain() {
                // Retry starts again from a cleared list and page 1.
                mList.clear();
                mPage = 1;
                getCircleListData(mPage);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count a header row ahead of the items, hence position - 1 into
                // mList; path stays an empty array when the item has no pictures.
                String[] path = {};
                if (mList.get(position - 1).getPic_path() != null && mList.get(position - 1).getPic_path().size() > 0) {
                    path = new String[mList.get(position - 1).getPic_path().size()];
                    for (int i = 0; i < mList.get(position - 1).getPic_path().size(); i++) {
                        path[i] = mList.get(position - 1).getPic_path().get(i);
                    }
                }
                Intent intent = new Intent(mContext, InteractionDetailActivity.class);
                intent.putExtra("mTitle", "圈子详情");
                intent.putExtra("pkid", mList.get(position - 1).getPkid());
                intent.putExtra("head_pic", mList.get(position - 1).getHead_pic());
                intent.putExtra("levelname", mList.get(position - 1).getLevelname());
                // Both date extras carry the same create_time, formatted as year-month-day.
                intent.putExtra("create_time", timestamp2dateFormat(mList.get(position - 1).getCreate_time()));
                intent.putExtra("content", mList.get(position - 1).getContent());
                intent.putExtra("create_real_time", timestamp2dateFormat(mList.get(position - 1).getCreate_time()));
                intent.putExtra("interact_location", mList.get(position - 1).getInteract_location());
                intent.putExtra("comment_num", mList.get(position - 1).getComment_num());
                intent.putExtra("support_num", mList.get(position - 1).getSupport_num());
                intent.putExtra("pic_path", path);
                intent.putExtra("createname", mList.get(position - 1).getCreatename());
                intent.putExtra("support_flag", mList.get(position - 1).getSupport_flag());
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, which success() treats as a replace; pull-up asks
                // for mPage, the page after the last non-empty one received. Both gestures clear
                // isFistTime, so a failure then shows a toast.
                mPage = 1;
                isFistTime = false;
                getCircleListData(mPage);
                Log.v("aa", "下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isFistTime = false;
                getCircleListData(mPage);
                Log.v("aa", "上拉加载");
            }
        });


        mToBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get a non-cancelable dialog with login and cancel buttons;
                // logged-in users need storage read permission before the editor opens.
                if (UserInfoManager.getUser(mContext) == null) {
                    View lonV = View.inflate(mContext, R.layout.vote_login, null);
                    final AlertDialog ad = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).setCancelable(false).setView(lonV).create();
                    ad.show();
                    TextView mLogB = (TextView) lonV.findViewById(R.id.mLogB);
                    mLogB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfoManager.logainAgain(mContext,false);
                            ad.dismiss();
                        }
                    });

                    TextView mCanleB = (TextView) lonV.findViewById(R.id.mCanleB);
                    mCanleB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ad.dismiss();
                        }
                    });
                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The fragment's own requestPermissions is used, so the result comes back to
                    // this fragment's onRequestPermissionsResult with CODE_READ_PERMISSION.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_READ_PERMISSION);
                } else {
                    goAddInteraction();
                }



            }
        });
    }

    private static final int CODE_READ_PERMISSION = 1;

    private void goAddInteraction() {
        Intent intent = new Intent();
        intent.setClass(mContext, AddInteractionActivity.class);
        startActivity(intent);
    }

    private String timestamp2dateFormat(long time) {

        String format = "yyyy-MM-dd";
        // Formats in the default time zone and locale; time is in milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(time);
        return sdf.format(date);

    }

    private void getCircleListData(final int page) {
        // The request body holds pageIndex, regionId and userToken; the token is an empty string
        // when no user is logged in.
        JSONObject json = new JSONObject();
        try {
            json.put("pageIndex", page);
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            if (UserInfoManager.getUser(mContext) == null) {
                json.put("userToken", "");
            } else {
                json.put("userToken", UserInfoManager.getUser(mContext).getUserToken());
            }
            String s = json.toString();
            Logger.v(s);
            HttpProxy mHttpProxy = new HttpProxy();
            // Action 0 identifies this request; success() handles only action 0, while failed()
            // does not check the action.
            mHttpProxy.makePost(this, s, Config.LOGIN_URL + "appinter/getInteractList", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(String s, int action) {
        // These steps run for every response, so the refresh animation ends and the list is shown
        // even if parsing fails later.
        hideProgressDialog();
        listView.onRefreshComplete();
        listView.setVisibility(View.VISIBLE);
        if (action == 0) {
            Logger.v(s);
            try {
                JSONObject j = new JSONObject(s);
                // Only code 1 counts as success; any other code, or unparsable JSON, sets state 2,
                // the same state failed() uses when the list is empty.
                if (j.getInt("code") == 1) {

                    // A page-1 response replaces both the cache row and the list, while later
                    // pages only append; the cache row gets its model name when it is first
                    // created.
                    if (mPage == 1) {
                        if (localCahceBean == null) {
                            localCahceBean=new JsonStringBean();
                            localCahceBean.setJsonString(j.getString("data"));
                            localCahceBean.setModleName("InteractionMain");
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        }else {
                            localCahceBean.setJsonString(j.getString("data"));
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        }

                        mList.clear();
                    }
                    String str = j.getString("data");
                    JSONArray al = new JSONArray(str);
                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        InteractionBean bean = g.fromJson(al.get(i).toString(), InteractionBean.class);
                        mList.add(bean);
                    }
                    // mPage advances only on a non-empty page, so a pull-up after an empty page
                    // repeats that page. For example, page 1 returns 10 items and mPage becomes 2;
                    // page 2 returns none and mPage stays 2.
                    if (al.length() > 0) {
                        mPage++;
                    }

                    // After the increment, mPage can still be 1 only if page 1 came back empty, so
                    // the no-data text appears only then; an empty later page keeps state 3.
                    if (mPage == 1 && al.length() == 0) {
                        mContainerSLVC.setNoDataText("\t还未发布过相关内容\n点击红色按钮尝试发布内容");
                        mContainerSLVC.setState((byte) 1);
                    } else {
                        mContainerSLVC.setState((byte) 3);
                    }

                    mAdapter.notifyDataSetChanged();

                } else {
                    mContainerSLVC.setState((byte) 2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mContainerSLVC.setState((byte) 2);
            }
        }
    }

    @Override
    public void failed(String s, int action) {

        listView.onRefreshComplete();
        // The error state is shown only when the list is empty, so a failed refresh keeps the
        // current items visible.
        if (mList.size() == 0) {
            mContainerSLVC.setState((byte) 2);
        }
        // The first failure after the tab becomes visible is silent; later ones show a toast.
        if (isFistTime == false) {
            Toast.makeText(mContext, "网络不给力，稍后再试", Toast.LENGTH_LONG).show();
        }
        isFistTime = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden and shown are matched by paired analytics calls; each time the tab becomes
        // visible it resets to page 1 and reloads, which also rewrites the cache.
        if (hidden) {
            MobclickAgent.onPageEnd(TAG);
            MobclickAgent.onPause(mContext);
        } else {
            MobclickAgent.onPageStart(TAG);
            MobclickAgent.onResume(mContext);
            isFistTime = true;
            mPage = 1;
            getCircleListData(mPage);
            Logger.v("ScoopsFragment in onHiddenChanged");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_READ_PERMISSION) {
            // grantResults can be empty when the request is interrupted, and that case is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goAddInteraction();
            } else {
                Toast.makeText(getContext(), "权限被拒绝,需要到'设置->应用权限->存储'打开，否则你将无法使用该功能", Toast.LENGTH_SHORT).show();
            }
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

        // Matches the message CityCircleMainFragment posts on a toolbar double tap; it scrolls the
        // inner ListView, not the pull-to-refresh wrapper.
        if (event.getMsg().equals("retrun to top")){
            listView.getRefreshableView().smoothScrollToPosition(0);
        }
    }
}
