/*
 * Shows the signed-in user's own interaction posts in a pull-to-refresh list. It first shows a
 * page-1 copy cached in a greenDAO table, then loads from the server. onResume, the pull gestures
 * and the retry hook all go through getData, whose POST carries action 1. A confirmed long-press
 * delete posts with action 0, and both replies come back to success or failed, where success
 * branches on that action. The field mPage is the next page to request: it resets to 1 for a full
 * reload and advances only after a non-empty page arrives.
 */
package com.miletra.citybaobase.interaction.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.orhanobut.logger.Logger;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.base.view.SuperListViewContainer;
import com.miletra.citybaobase.interaction.adapter.MyListAdapter;
import com.miletra.citybaobase.interaction.bean.InteractionBean;
import com.miletra.greendao.DaoMaster;
import com.miletra.greendao.DaoSession;
import com.miletra.greendao.JsonStringBean;
import com.miletra.greendao.JsonStringBeanDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetWorkInterface so HttpProxy reports each reply back through success or failed,
 * along with the action code given to makePost.
 */
public class MySponsoredFragment extends BaseFragment implements NetWorkInterface {

    private PullToRefreshListView mActivitiesListRTRLV;
    private SuperListViewContainer mContainerSLVC;


    private ImageView mToBuild;

    /**
     * Next page to request; when it is 1, success clears the list and rewrites the cache.
     */
    private int mPage = 1;

    DaoMaster daoMaster;
    DaoSession daoSession;
    SQLiteDatabase db;
    DaoMaster.OpenHelper helper;
    JsonStringBeanDao jsonStringBeanDao;
    /**
     * Cache row for this screen, set in onCreateView when one exists; success reuses it with
     * insertOrReplace so later page-1 replies overwrite its JSON.
     */
    JsonStringBean localCahceBean;
    String TAG="MySponsoredFragment";

    /**
     * Backing list shared with mAdapter; each change to it is followed by notifyDataSetChanged.
     */
    ArrayList<InteractionBean> mActivitiesList = new ArrayList<>();
    MyListAdapter mAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_sponsored_layout, container, false);

         WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

         width = wm.getDefaultDisplay().getWidth();
         height = wm.getDefaultDisplay().getHeight();
        mContainerSLVC = (SuperListViewContainer) view.findViewById(R.id.mActivitiesListRTRLV);
        mToBuild = (ImageView) view.findViewById(R.id.tobuild);
        // The list view is built in code and handed to the container that hosts it; Mode.BOTH
        // turns on both pull-down refresh and pull-up loading.
        mActivitiesListRTRLV = new PullToRefreshListView(getActivity());
        mActivitiesListRTRLV.setMode(PullToRefreshBase.Mode.BOTH);

        mContainerSLVC.setmListRTRLV(mActivitiesListRTRLV);
        mToBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AddInteractionActivity.class);
                startActivity(intent);
            }
        });

        //长按弹出删除对话框
        ListView list=mActivitiesListRTRLV.getRefreshableView();
        // A long press highlights the row and opens a confirm dialog; OK sends the delete request,
        // Cancel undoes the highlight.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

                // Positions from the refreshable view run one ahead of mActivitiesList, hence
                // position-1 here and in every click handler; the chosen flag lets the adapter
                // draw the pressed style while the dialog is open.
                mActivitiesList.get(position-1).setChoosed(true);//设置长按共同点击样式
                Log.v(TAG,"打印====content");


                mAdapter.notifyDataSetChanged();

                RelativeLayout linearLayout =(RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dilog_for_delete,null);
                final Dialog dialog = new Dialog(getActivity());
                //去标题
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(linearLayout);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.alpha = 1.0f;
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                dialog.show();


                Button btnCancel = (Button) linearLayout.findViewById(R.id.dialog_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Cancel clears the highlight set at the start of the long press.
                        mActivitiesList.get(position-1).setChoosed(false);//设置长按共同点击样式
                        mAdapter.notifyDataSetChanged();
                    }
                });

                Button btnOK = (Button) linearLayout.findViewById(R.id.dialog_ok);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        JSONObject json=new JSONObject();
                        try {
                           json.put("userToken", UserInfoManager.getUser(getActivity()).getUserToken());
                           json.put("interactId",mActivitiesList.get(position-1).getPkid());
                            // Kept so success can remove this exact object when the action-0 reply
                            // arrives, whatever position it holds by then.
                            mDeleteInteractionBean= mActivitiesList.get(position-1);//记录删除的对象

                           String str=json.toString();
                            Logger.v(str);

                            HttpProxy mHttpProxy = new HttpProxy();
                            // Action 0 marks this as a delete, so its reply is handled in the
                            // action==0 branch of success.
                            mHttpProxy.makePost(MySponsoredFragment.this, str,  Config.LOGIN_URL + "/appinter/deleteMyInteract", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        dialog.dismiss();
                    }
                });









                // Returning true consumes the long press, so the item click listener does not also
                // open the detail screen.
                return true;
            }
        });

        // Image width is a third of the screen minus 90dp; the 80dp row measure is converted to
        // pixels at the device density.
        mAdapter = new MyListAdapter(getActivity(),mActivitiesList,getScreenWidth(),dp2px(80));
        mActivitiesListRTRLV.setAdapter(mAdapter);
        // Start from page 1 with an empty list before any cached rows are added below.
        mPage = 1;
        mActivitiesList.clear();
        // The container's retry hook empties the list and reloads from page 1.
        mContainerSLVC.setTryAgain(new SuperListViewContainer.SuperListViewContainerInterface() {

            @Override
            public void tryAgain() {
                mActivitiesList.clear();
                mPage = 1;
                getData(mPage);
            }
        });
        mActivitiesListRTRLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the item's picture list into an array for the intent; it stays
                // zero-length when that list is null or empty.
                String pic_path[] = new String[0];
                if (mActivitiesList.get(position-1).getPic_path() != null && mActivitiesList.get(position-1).getPic_path().size() > 0) {
                    pic_path = new String[mActivitiesList.get(position-1).getPic_path().size()];
                    for (int i = 0; i < mActivitiesList.get(position-1).getPic_path().size(); i++) {
                        pic_path[i] = mActivitiesList.get(position-1).getPic_path().get(i);
                    }
                }
                Intent intent = new Intent(getActivity(), InteractionDetailActivity.class);
                intent.putExtra("mTitle", "圈子详情");
                intent.putExtra("pkid",mActivitiesList.get(position-1).getPkid());
                intent.putExtra("head_pic", mActivitiesList.get(position-1).getHead_pic());
                intent.putExtra("levelname", mActivitiesList.get(position-1).getLevelname());

                // The millisecond create time is passed on as a yyyy-MM-dd string.
                intent.putExtra("create_time", timestamp2dateFormat(mActivitiesList.get(position-1).getCreate_time()));
                intent.putExtra("content", mActivitiesList.get(position-1).getContent());
                intent.putExtra("create_real_time", timestamp2dateFormat(mActivitiesList.get(position-1).getCreate_time()));
                intent.putExtra("interact_location", mActivitiesList.get(position-1).getInteract_location());
                intent.putExtra("comment_num", mActivitiesList.get(position-1).getComment_num());
                intent.putExtra("support_num", mActivitiesList.get(position-1).getSupport_num());
                intent.putExtra("pic_path", pic_path);
                intent.putExtra("support_flag", mActivitiesList.get(position-1).getSupport_flag());
                intent.putExtra("createname", mActivitiesList.get(position-1).getCreatename());
                startActivity(intent);
            }
        });

        mActivitiesListRTRLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                mPage = 1;
                // Pull-down has already reset to page 1, so success clears the list and rewrites
                // the cache; clearing isFistTime lets failed show a toast, since the user asked
                // for this load.
                isFistTime = false;
                getData(mPage);
                Log.v("aa", "下拉刷新");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载操作
                isFistTime = false;
                // Pull-up asks for mPage as it stands, which success has already moved past the
                // last non-empty page.
                getData(mPage);
                Log.v("aa", "上拉加载");

            }
        });


        //----数据库相关操作
        helper = new DaoMaster.DevOpenHelper(getActivity(), "JsonStringBean", null);
        // Opens the local database that holds cached JSON strings keyed by module name.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        jsonStringBeanDao = daoSession.getJsonStringBeanDao();


        // Looks up the cached page-1 reply for this screen; only the first match is used.
        List<JsonStringBean> mlist = jsonStringBeanDao.queryBuilder().where(JsonStringBeanDao.Properties.ModleName.eq("MySponsored")).build().list();
        if (mlist.size() > 0) {
            localCahceBean = mlist.get(0);
            String str = localCahceBean.getJsonString();
            JSONArray al;
            try {
                al = new JSONArray(str);
                Gson g = new Gson();
                for (int i = 0; i < al.length(); i++) {
                    // Each array element is turned back into a string and parsed by Gson into a
                    // bean.
                    InteractionBean bean = g.fromJson(al.get(i).toString(), InteractionBean.class);
                    mActivitiesList.add(bean);
                }

                mPage = 1;
                // An empty cached array sets state 1 with the no-data text; otherwise state 3 is
                // set over the cached rows.
                if (mPage == 1 && al.length() == 0) {
                    mContainerSLVC.setState((byte) 1);
                    mContainerSLVC.setNoDataText("\t\t\t您还未发布过相关内容\n点击红色按钮尝试发布内容");
                } else {
                    mContainerSLVC.setState((byte) 3);
                }
                mAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // With no cache yet, the container stays in state 0 until the request from onResume
            // answers.
            mContainerSLVC.setState((byte) 0);

        }


        return view;
    }

    int width;
    int height;

    /**
     * 列表中每张图片的宽度：(屏幕宽度 - 90dp) / 3
     */
    public int getScreenWidth() {
         DisplayMetrics dm = new DisplayMetrics();
         getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
         int screenWidth = dm.widthPixels;
        // Example: a 1080px-wide screen at density 3 makes 90dp equal 270px, so each image is
        // (1080-270)/3 = 270px wide.
        int w=(int) ((screenWidth-dp2px(90))*1.0f/3);
        return w;
    }

    public int dp2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 1.5 is 67.5,
        // which becomes 68.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Inverse of dp2px, with the same rounding.
        return (int) (pxValue / scale + 0.5f);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads page 1; setting isFistTime keeps failed from showing
        // a toast for this automatic load.
        mPage = 1;
        isFistTime = true;
        getData(mPage);
    }

    /**
     * The parameter shadows the field, and callers pass the field's current value; action 1 sends
     * the reply to the list branch of success.
     */
    void getData(int mPage) {
        //请求数据
        JSONObject json=new JSONObject();
        try {
            json.put("pageIndex", mPage);
            json.put("userToken", UserInfoManager.getUser(getActivity()).getUserToken());
            json.put("regionId", CommonConstant.NEWSTYPE.REGION_ID);
            String s=json.toString();
            Logger.v(s);
            HttpProxy mHttpProxy = new HttpProxy();
            mHttpProxy.makePost(this, s,  Config.LOGIN_URL + "/appinter/getMyinteractList", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onResume and cleared by the pull gestures and by failed; it decides whether failed
     * shows a toast.
     */
    private boolean isFistTime = true;

    @Override
    public void success(String s, int action) {
        hideProgressDialog();
        // Stops the refresh indicator for either action before the reply is parsed.
        mContainerSLVC.setState((byte) 3);
        mActivitiesListRTRLV.onRefreshComplete();
        if(action==1){
            // Page 1 replaces the whole list; later pages append to it.
            if (mPage == 1) {
                mActivitiesList.clear();
            }
            Log.v(TAG,"1原始数据==》"+s);
            try {
                JSONObject j = new JSONObject(s);
                // Only code 1 counts as success; any other code shows a toast and the no-data
                // state.
                if (j.getInt("code") == 1) {
                    String str = j.getString("data");
                    Logger.json(str);
                    // Only page-1 data is cached: the row is created the first time, and its JSON
                    // is overwritten after that.
                    if (mPage == 1) {
                        if (localCahceBean == null) {
                            localCahceBean = new JsonStringBean();
                            localCahceBean.setJsonString(j.getString("data"));
                            localCahceBean.setModleName("MySponsored");
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        } else {
                            localCahceBean.setJsonString(j.getString("data"));
                            jsonStringBeanDao.insertOrReplace(localCahceBean);
                        }
                        mActivitiesList.clear();

                    }
                    JSONArray al = new JSONArray(str);
                    Gson g = new Gson();
                    for (int i = 0; i < al.length(); i++) {
                        InteractionBean bean = g.fromJson(al.get(i).toString(), InteractionBean.class);
                        mActivitiesList.add(bean);
                    }
                    mAdapter.notifyDataSetChanged();

                    // mPage advances only on a non-empty page. Example: page 1 returns 10 rows, so
                    // mPage becomes 2; page 2 returns none, so mPage stays 2 and the next pull-up
                    // asks for page 2 again.
                    if (al.length() > 0) {
                        mPage++;
                    }
                    // mPage can still be 1 here only if page 1 came back empty, so the no-data
                    // text appears only when the user has no posts at all.
                    if (mPage == 1 && al.length() == 0) {
                        mContainerSLVC.setState((byte) 1);

                        mContainerSLVC.setNoDataText("\t\t\t您还未发布过相关内容\n点击红色按钮尝试发布内容");

                    } else {
                        mContainerSLVC.setState((byte) 3);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), "暂无圈子列表", Toast.LENGTH_SHORT).show();
                    mContainerSLVC.setState((byte) 1);

                    mContainerSLVC.setNoDataText("\t\t\t您还未发布过相关内容\n点击红色按钮尝试发布内容");

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed sets state 2, the same state failed uses for an
                // empty list.
                mContainerSLVC.setState((byte) 2);
            }
        }else if(action==0){
            Log.v(TAG,"原始数据===="+s);
            try {
                JSONObject json=new JSONObject(s);
                if(json.getInt("code")==1){
                    Toast.makeText(getActivity(),"删除成功",Toast.LENGTH_SHORT).show();
                    // Removes the remembered bean; if it was the last row, the no-data state
                    // follows.
                    mActivitiesList.remove(mDeleteInteractionBean);
                    mAdapter.notifyDataSetChanged();
                    if(mActivitiesList.size()==0){
                        mContainerSLVC.setState((byte) 1);
                        mContainerSLVC.setNoDataText("\t\t\t您还未发布过相关内容\n点击红色按钮尝试发布内容");

                    }

                }else {
                    Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }


    @Override
    public void failed(String s, int action) {
        mActivitiesListRTRLV.onRefreshComplete();
        hideProgressDialog();
        // No toast is shown for the load started by onResume, or once the fragment is detached.
        if (!isFistTime && getActivity() != null) {
            Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
        }
        // State 2 replaces only an empty list, so cached or loaded rows stay visible after a
        // failure.
        if (mActivitiesList.size() == 0) {
            mContainerSLVC.setState((byte) 2);
        }
        isFistTime = false;
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the default locale and time zone.
     */
    private String timestamp2dateFormat(long time) {
        String format = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }


    /**
     * Set when a delete is confirmed and read by the action-0 branch of success.
     */
    private InteractionBean mDeleteInteractionBean;
}
