/*
 * Fragment base class that gives subclasses one reusable progress dialog and an empty EventBus
 * handler for RemindMessage events.
 */
package com.miletra.citybaobase.base.BaseActivity;

import android.support.v4.app.Fragment;

import com.misarix.zaozhuang.R;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.commoncomponents.ProgressIndicator.BaseProgressDialog;

import org.greenrobot.eventbus.Subscribe;

public class BaseFragment extends Fragment {
    private BaseProgressDialog mDialog;

    public void showProgressDialog() {
        // The dialog is created on the first show from the host activity and reused after that. A
        // hide before any show does nothing.
        if (mDialog == null) {
            mDialog = new BaseProgressDialog(
                    getActivity(),
                    R.style.window_dialog2);
        }
        mDialog.show();
    }

    public void hideProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Subscribe
    public void onEventMainThread(RemindMessage event) {

    }
}
