package com.miletra.citybaobase.services;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.services.adapter.MyExpandableListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Service home: four fixed groups, each a grid of icon and title items built from array resources,
 * all expanded and locked open.
 */
public class ServiceHomeFragment extends BaseFragment {

    private ExpandableListView expandableListView;
    private List<String> groupList; //ExpandableListView对应的组元素集合
    private List<List<ServiceHomeBean>> itemList;//ExpandableListView对应的子元素集合
    private List<ServiceHomeBean> itemGridList1;
    private List<ServiceHomeBean> itemGridList2;
    private List<ServiceHomeBean> itemGridList3;
    private List<ServiceHomeBean> itemGridList4;
    private List<ServiceHomeBean> itemGridList5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_home_layout, container,false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableList);
        groupList = new ArrayList<String>();
        // Group titles pair with itemList by index, so this order must match the itemList.add
        // order below.
        groupList.add("政务服务");
        groupList.add("便民查询");
        groupList.add("民生服务");
        groupList.add("生活缴费");

        itemGridList1 = new ArrayList<ServiceHomeBean>();
        itemGridList2 = new ArrayList<ServiceHomeBean>();
        itemGridList3 = new ArrayList<ServiceHomeBean>();
        itemGridList4 = new ArrayList<ServiceHomeBean>();

        String[] title1 = getResources().getStringArray(R.array.service_one_tv);
        TypedArray drawable1 = getResources().obtainTypedArray(R.array.service_one_icon);
        initArrayResource(itemGridList1, title1, drawable1);

        String[] title2 = getResources().getStringArray(R.array.service_two_tv);
        TypedArray drawable2 = getResources().obtainTypedArray(R.array.service_two_icon);
        initArrayResource(itemGridList2, title2, drawable2);

        // The "four" arrays fill the third list and the "three" arrays the fourth. The
        // itemList.add order decides which header each grid appears under.
        String[] title4 = getResources().getStringArray(R.array.service_four_tv);
        TypedArray drawable4 = getResources().obtainTypedArray(R.array.service_four_icon);
        initArrayResource(itemGridList3, title4, drawable4);

        String[] title3 = getResources().getStringArray(R.array.service_three_tv);
        TypedArray drawable3 = getResources().obtainTypedArray(R.array.service_three_icon);
        initArrayResource(itemGridList4, title3, drawable3);

        itemList = new ArrayList<List<ServiceHomeBean>>();
        itemList.add(itemGridList1);
        itemList.add(itemGridList2);
        itemList.add(itemGridList3);
        itemList.add(itemGridList4);

        MyExpandableListViewAdapter adapter = new MyExpandableListViewAdapter(getContext(), groupList, itemList);
        expandableListView.setAdapter(adapter);
        //通过setGroupIndicator()将右侧默认箭头去掉
        expandableListView.setGroupIndicator(null);
        //通过setDivider()将中间的线去掉
        expandableListView.setDivider(null);
        //展开所有元素
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }

        //限制手动打开关闭列表
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        return view;
    }

    /**
     * The item count comes from the icon array. The title array needs at least as many entries or
     * title[i] throws, and any extra titles are ignored.
     */
    private void initArrayResource(List<ServiceHomeBean> itemGridList, String[] title, TypedArray drawable) {
        for (int i = 0; i < drawable.length(); i++) {
            ServiceHomeBean bean = new ServiceHomeBean();
            bean.setDrawable(drawable.getDrawable(i));
            bean.setTitle(title[i]);
            itemGridList.add(bean);
        }
    }

    /**
     * Non-static inner class, so instances can only be created through an enclosing fragment.
     */
    public class ServiceHomeBean {
        public String title;
        public Drawable drawable;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }
    }

}
