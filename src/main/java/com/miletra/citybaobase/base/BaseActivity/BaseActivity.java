package com.miletra.citybaobase.base.BaseActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.commoncomponents.ProgressIndicator.BaseProgressDialog;

/**
 * Same contract as BaseFragmentActivity: onCreate runs findView, setDate, control once, in this
 * order. Every instance is kept in ActivityCollector from onCreate to onDestroy.
 */
public abstract class BaseActivity extends FragmentActivity {
    private BaseProgressDialog mDialog;

    protected abstract void findView();

    protected abstract void setDate();

    protected abstract void control();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.activities.add(this);
        // findView has to run first, so the views exist before setDate fills them.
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

    protected void onDestroy() {
        hideProgressDialog();
        ActivityCollector.activities.remove(this);
        super.onDestroy();
    }

    public void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new BaseProgressDialog(this, R.style.window_dialog2);
        }
        mDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void hideProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
