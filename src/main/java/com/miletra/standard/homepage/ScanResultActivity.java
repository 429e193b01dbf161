/*
 * Shows plain scanned text passed in the "result" extra. findView inflates the layout, binds the
 * views and reads the extra, and setDate then fills the title and body. setDate therefore depends
 * on findView having run first.
 */
package com.miletra.standard.homepage;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.BaseActivity.BaseActivity;

public class ScanResultActivity extends BaseActivity {

    @BindView(R.id.scan_result)
    TextView mText;

    @BindView(R.id.mTitleTV)
    TextView mTitleTV;

    private String contain;

    @Override
    protected void findView() {
        setContentView(R.layout.scan_result_layout);
        ButterKnife.bind(this);
        contain = getIntent().getStringExtra("result");
    }

    @Override
    protected void setDate() {
        mTitleTV.setText("扫描结果");
        mText.setText(contain);
    }

    @Override
    protected void control() {

    }

    /**
     * Takes a View so it can act as a click handler. Calling overridePendingTransition right after
     * finish applies the slide-out animation.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
