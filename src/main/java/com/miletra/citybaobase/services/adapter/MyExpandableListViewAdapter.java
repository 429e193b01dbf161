/*
 * Backs an expandable list in which group i shows groupList's title, and its one child is a grid
 * of itemList's services at the same index, so both lists must line up in length and order.
 * getChildView gives the grid a fresh GridAdapter and a click listener over the same list. A tap
 * passes the item's title to openService, which picks the activity and extras by that text,
 * records the tap with MyBuriedPoint and starts the activity. Titles that no branch matches only
 * show a toast.
 */
package com.miletra.citybaobase.services.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.misarix.zaozhuang.CommonConstant;
import com.misarix.zaozhuang.Config;
import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.ShowActivity;
import com.miletra.citybaobase.base.BaseActivity.BaseHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.GovernmentInquiryHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.MyBaseHtmlActivity;
import com.miletra.citybaobase.base.BaseActivity.SameNameSerachActivity;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.interaction.adapter.NoScrollGridView;
import com.miletra.citybaobase.services.IllegaActicity;
import com.miletra.citybaobase.services.ServiceHomeFragment.ServiceHomeBean;
import com.miletra.citybaobase.setting.ui.FeedBackActivity;
import com.miletra.citybaobase.weather.WeatherHtmlActivity;
import com.miletra.standard.AppointmentActivity;
import com.miletra.standard.affairs.AffairsNewsActivity;
import com.miletra.standard.shakegame.view.ShakeShowActivity;
import com.miletra.standard.switchcity.model.CityDataModel;

import java.util.List;

/**
 * 服务页：每组一个标题，组下只有一个子项，是这一组服务的图标九宫格。
 * 点一个图标按它的名称打开对应的服务页面(地址与首页按钮相同)，没有页面的服务提示暂未开放。
 */
public class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> groupList;
    /**
     * One service list per group; getChild and getChildView read it by group position, so it needs
     * at least as many entries as groupList.
     */
    private List<List<ServiceHomeBean>> itemList;

    public MyExpandableListViewAdapter(Context context, List<String> groupList, List<List<ServiceHomeBean>> itemList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.groupList = groupList;
        this.itemList = itemList;
    }

    @Override
    public int getGroupCount() {
        // A null groupList shows no groups, so the other accessors are never asked for one.
        return groupList == null ? 0 : groupList.size();
    }

    /**
     * 每组一个子项：整组的九宫格
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public List<ServiceHomeBean> getChild(int groupPosition, int childPosition) {
        // childPosition is ignored: with a single child per group, the child is that group's whole
        // service list.
        return itemList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every grid's child id is 0; hasStableIds returns false, so these ids are not declared
        // stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are inflated only when no recycled view is offered; the title is rebound on
        // every call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_expandable_list_view_adapter_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.service_group_title);
        title.setText(groupList.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_expandable_list_view_adapter_child, parent, false);
        }
        NoScrollGridView gridView = (NoScrollGridView) convertView.findViewById(R.id.service_grid);
        // Final so the listener can capture it; the adapter and listener are replaced on each
        // call, so a recycled child view always serves the current group.
        final List<ServiceHomeBean> items = itemList.get(groupPosition);
        gridView.setAdapter(new GridAdapter(items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Routing goes by the displayed title text, so a title that no branch of
                // openService spells exactly falls through to the toast.
                openService(items.get(position).getTitle());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns an empty string for a logged-out user, so URLs carry userToken= with nothing after
     * it instead of the text null.
     */
    private String getUserToken() {
        return UserInfoManager.getUser(mContext) == null ? "" : UserInfoManager.getUser(mContext).getUserToken();
    }

    /**
     * 按服务名称打开页面
     */
    private void openService(String title) {
        // Each branch sets the target class; the final else returns before anything is started.
        Intent i = new Intent();
        if ("政务要闻".equals(title)) {
            i.setClass(mContext, AffairsNewsActivity.class);
            i.putExtra("flag", 0);
        } else if ("办事指南".equals(title)) {
            i.setClass(mContext, GovernmentInquiryHtmlActivity.class);
            i.putExtra("mURL", "http://portal.example:30283/web/views/guide/index.html?regionCode=370400");
            i.putExtra("mTitle", title);
        } else if ("办事跟踪".equals(title)) {
            i.setClass(mContext, BaseHtmlActivity.class);
            i.putExtra("mURL", "http://zwfw.sd.gov.cn/sdzw/wechat/search/letter/query_list.do");
            i.putExtra("mTitle", title);
        } else if ("政务号码".equals(title)) {
            i.setClass(mContext, AppointmentActivity.class);
        } else if ("违章查询".equals(title)) {
            i.setClass(mContext, IllegaActicity.class);
            // The token and app id are read at tap time, so a login after the grid was built still
            // reaches the URL.
            i.putExtra("mURL", "http://portal.example:30283/web/views/weizhang/entrance.html?userToken=" + getUserToken() + "&appId=" + Config.APPID);
            i.putExtra("mTitle", title);
        } else if ("号码百事通".equals(title)) {
            i.setClass(mContext, GovernmentInquiryHtmlActivity.class);
            i.putExtra("mTitle", title);
            i.putExtra("mURL", "http://portal.example:30283/web/views/bestone/index.html?userToken=" + getUserToken() + "&regionId=" + CommonConstant.NEWSTYPE.REGION_ID);
        } else if ("天气查询".equals(title)) {
            i.setClass(mContext, WeatherHtmlActivity.class);
            // The page title is fixed to the shorter weather name rather than the tapped title.
            i.putExtra("mTitle", "天气");
            // The city name is looked up for the current region, and this URL's appId comes from
            // Config.PKID, not from Config.APPID as in the violation query.
            i.putExtra("mURL", "http://portal.example:30283/web/views/weather/index.html?cityName=" + CityDataModel.getInstance(mContext).getCityName(CommonConstant.NEWSTYPE.REGION_ID) + "&appId=" + Config.PKID);
        } else if ("同名查询".equals(title)) {
            i.setClass(mContext, SameNameSerachActivity.class);
            i.putExtra("mURL", "http://api.servicehub.example:8062/web/citybao/dali/name/index.html");
            i.putExtra("mTitle", title);
        } else if ("问律师".equals(title)) {
            i.setClass(mContext, MyBaseHtmlActivity.class);
            i.putExtra("mTitle", title);
            i.putExtra("mURL", "http://www.ilvdo.com/newmob/login?usertoken=" + getUserToken() + "&type=csb");
        } else if ("意见反馈".equals(title)) {
            i.setClass(mContext, FeedBackActivity.class);
        } else if ("周边".equals(title)) {
            i.setClass(mContext, ShowActivity.class);
            // ShowActivity takes its title under the key title, not mTitle as the HTML pages do.
            i.putExtra("title", title);
        } else if ("摇一摇".equals(title)) {
            i.setClass(mContext, ShakeShowActivity.class);
        } else {
            Toast.makeText(mContext, "该功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
            // Returning here skips both the buried point and the start, so unopened services are
            // not recorded.
            return;
        }
        MyBuriedPoint.setBuriedPoint(title);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only in that case.
        if (!(mContext instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(i);
    }

    /**
     * 一组服务的九宫格：图标在上，名称在下
     */
    private class GridAdapter extends BaseAdapter {
        /**
         * The group's list, the same one the click listener indexes, so a grid position maps to
         * the same service for both display and tap.
         */
        private List<ServiceHomeBean> items;

        GridAdapter(List<ServiceHomeBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ServiceHomeBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are reused when offered; with no holder, both child views are looked up on
            // every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_expandable_list_view_adapter_grid, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.service_item_icon);
            TextView title = (TextView) convertView.findViewById(R.id.service_item_title);
            icon.setImageDrawable(items.get(position).getDrawable());
            title.setText(items.get(position).getTitle());
            return convertView;
        }
    }
}
