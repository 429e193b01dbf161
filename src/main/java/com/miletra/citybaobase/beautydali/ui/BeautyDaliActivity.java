/*
 * Shows the elections from a HomeBean extra as a plain text list. findView inflates the layout and
 * stores the views. setDate builds the rows and the adapter, and control wires the back button to
 * finish. setDate and control both use the views that findView stores, so findView has to run
 * before either of them.
 */
package com.miletra.citybaobase.beautydali.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;
import com.miletra.citybaobase.beautydali.bean.BeautyDaliHomeBeanItem;
import com.miletra.citybaobase.beautydali.bean.HomeBean;

import java.util.ArrayList;

/**
 * 最美大理：列出本期和往期评选。
 * The data comes from the old home page as the Serializable extra "homebean" (elect/getList).
 */
public class BeautyDaliActivity extends BaseActivity {

    private TextView mBackTV;
    private ListView mListView;

    @Override
    protected void findView() {
        setContentView(R.layout.beauty_dali_layout);
        mBackTV = (TextView) findViewById(R.id.back_tv);
        mListView = (ListView) findViewById(R.id.beauty_dali_list);
    }

    @Override
    protected void setDate() {
        // The current election comes first, then past ones in list order. A missing bean, current
        // election or past list just leaves its rows out, which can give an empty list. A null
        // title shows as the text "null" after its prefix.
        ArrayList<String> rows = new ArrayList<>();
        HomeBean homeBean = (HomeBean) getIntent().getSerializableExtra("homebean");
        if (homeBean != null) {
            if (homeBean.getCurElect() != null) {
                rows.add("本期：" + homeBean.getCurElect().getTitle());
            }
            if (homeBean.getPastElects() != null) {
                for (BeautyDaliHomeBeanItem item : homeBean.getPastElects()) {
                    rows.add("往期：" + item.getTitle());
                }
            }
        }
        // Each row is inflated from beauty_dali_item, and its string is put into the
        // beauty_dali_item_title view.
        mListView.setAdapter(new ArrayAdapter<>(this, R.layout.beauty_dali_item, R.id.beauty_dali_item_title, rows));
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
}
