/*
 * Base for fragment activities. onCreate runs the three setup steps that subclasses supply, and
 * show and hide share one progress dialog that is created lazily.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.ProgressIndicator.BaseProgressDialog;

public abstract class BaseFragmentActivity extends FragmentActivity {
    private BaseProgressDialog mDialog;

    protected abstract void findView();

    protected abstract void setDate();

    protected abstract void control();

    /**
     * super.onCreate runs first, then findView, setDate and control in that order, so setDate and
     * control can use the views that findView looked up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setDate();
        control();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    public void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new BaseProgressDialog(this, R.style.window_dialog2);
        }
        mDialog.show();
    }

    public void hideProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
