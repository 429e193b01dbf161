package com.miletra.citybaobase.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misarix.zaozhuang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.miletra.citybaobase.CityBaoApplication;
import com.miletra.citybaobase.base.BaseActivity.BaseFragment;
import com.miletra.citybaobase.base.buriedpoint.MyBuriedPoint;
import com.miletra.citybaobase.base.codedecode.AES;
import com.miletra.citybaobase.base.globalmanager.UserInfoManager;
import com.miletra.citybaobase.base.myreceiver.bean.RemindMessage;
import com.miletra.citybaobase.base.net.HttpProxy;
import com.miletra.citybaobase.base.net.NetWorkInterface;
import com.miletra.citybaobase.interaction.ui.MyInteractionActivity;
import com.miletra.citybaobase.loginandregister.ui.IndividualCenterActivity;
import com.miletra.citybaobase.notice.ui.NoticeMainListActivity;
import com.miletra.citybaobase.setting.ui.SettingActivity;
import com.miletra.standard.login.LoginActivity;
import com.miletra.standard.login_new.CodeLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal center tab. It shows the user's nickname and avatar and an unread-notice badge. The
 * badge is set from the server count (action 4) and raised by one for each RemindMessage event.
 */
public class IndividualCenterFragment extends BaseFragment implements NetWorkInterface{

    private ImageView mLeftIV;
    private TextView mTopMessageCountTV;
    private RelativeLayout settingsRL;
    private RelativeLayout mBrokeNewsRL;
    private RelativeLayout mLeftMessageCountRL;
    private TextView mBrokeNewsTV;
    private TextView mMessageTV;
    private TextView mLeftMessageCountTV;
    private ImageView headIV;
    private TextView mMoreNews;
    private TextView userNameTV;
    private String TAG = "IndividualCenter";
    private TextView accumulateTV;
    /**
     * The placeholder shows while loading and for an empty URL, and a different image shows on
     * failure. Memory and disk caching keep the repeated loads in onResume from refetching.
     */
    DisplayImageOptions HeadImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.user_profile)
            .showImageForEmptyUri(R.mipmap.user_profile)
            .showImageOnFail(R.mipmap.ico_head)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.individual_center_layout, container,false);
        //顶部控件
        settingsRL = (RelativeLayout) view.findViewById(R.id.settingsRL);

        mBrokeNewsRL = (RelativeLayout) view.findViewById(R.id.mBrokeNewsRL);
        mLeftMessageCountRL = (RelativeLayout) view.findViewById(R.id.mLeftMessageCountRL);

        mBrokeNewsTV = (TextView) view.findViewById(R.id.mBrokeNewsTV);
        mMessageTV = (TextView) view.findViewById(R.id.mMessageTV);
        mLeftMessageCountTV = (TextView) view.findViewById(R.id.mLeftMessageCountTV);
        userNameTV = (TextView) view.findViewById(R.id.userNameTV);
        headIV = (ImageView) view.findViewById(R.id.headIV);
        // The badge starts hidden and appears only once a positive count or a RemindMessage event
        // arrives.
        mLeftMessageCountTV.setVisibility(View.GONE);

        getRemindMessageCount();
        // This must run after the views are found, because it registers with EventBus and the
        // event handler writes to mLeftMessageCountTV.
        initData();
        return view;
    }
    private void initData() {
        headIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a logged-in user can open the profile screen; otherwise the login prompt is
                // shown instead.
                if (UserInfoManager.getUser(getContext())!=null){
                    MyBuriedPoint.setBuriedPoint("个人信息");
                    Intent intent = new Intent();
                    intent.setClass(getContext(),IndividualCenterActivity.class);
                    intent.putExtra("title","我");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }else {
                    UserInfoManager.logainAgain(getContext(),true);
                }
            }
        });
        mLeftMessageCountRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("通知");
                Intent i = new Intent();
                i.setClass(getContext(), NoticeMainListActivity.class);
                startActivity(i);
            }
        });
        // From here on, RemindMessage events reach onEventMainThread.
        EventBus.getDefault().register(this);

        mBrokeNewsRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    MyBuriedPoint.setBuriedPoint("我的圈子");
                    Intent intent = new Intent();
                    intent.setClass(getContext(),MyInteractionActivity.class);
                    startActivity(intent);
            }
        });

        settingsRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyBuriedPoint.setBuriedPoint("设置");
                Intent intent = new Intent();
                intent.setClass(getContext(),SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each event raises the badge by one locally, with no server call. Empty text starts at "1",
     * "5" becomes "6", and "99+" is never changed. The text must be empty, "99+" or digits, or
     * Integer.valueOf throws.
     */
    @Override
    @Subscribe
    public void onEventMainThread(RemindMessage event) {

        mLeftMessageCountTV.setVisibility(View.VISIBLE);
        if (!mLeftMessageCountTV.getText().equals("99+")) {
            if (mLeftMessageCountTV.getText().equals("")){
                mLeftMessageCountTV.setText("1");
            } else {
                int num = Integer.valueOf(mLeftMessageCountTV.getText().toString());
                num++;
                mLeftMessageCountTV.setText(String.valueOf(num));
            }
        }


    }

    /**
     * This only runs with a logged-in user. The body is {"userToken": ...} encrypted with
     * AES.encode, and the reply arrives in success() tagged with action 4.
     */
    void getRemindMessageCount(){
        JSONObject json = new JSONObject();
        if (UserInfoManager.getUser(getContext())!=null){
            try {
                json.put("userToken", UserInfoManager.getUser(getContext()).getUserToken());
                String s = AES.encode(json.toString());
                HttpProxy mHttpProxy = new HttpProxy();
                mHttpProxy.makePost(this, s, "http://api.portal-svc.example:8062/web/userNotice/getUserNoticeCount", 4);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * HttpProxy callback. Only action 4, the unread count, is handled; other actions are ignored.
     */
    @Override
    public void success(String json, int action) {
        if (action == 4) {
            //未读消息数量
            try {
                JSONObject j = new JSONObject(json);
                if (j.getInt("errCode") == 0) {
                    // Empty data leaves the badge as it was.
                    if (!j.getString("data").isEmpty()) {
                        String str = AES.decode(j.getString("data"));
                        JSONObject jr = new JSONObject(str);
                        int num = jr.getInt("num");
                        // The count is clamped for display: 150 shows "99+", 7 shows "7", and 0 or
                        // less clears and hides the badge. The cleared text lets the event handler
                        // restart at "1".
                        if (num > 99) {
                            mLeftMessageCountTV.setText("99+");
                            mLeftMessageCountTV.setVisibility(View.VISIBLE);
                        } else if (num <= 0) {
                            mLeftMessageCountTV.setText("");
                            mLeftMessageCountTV.setVisibility(View.GONE);
                        } else {
                            mLeftMessageCountTV.setText("" + num);
                            mLeftMessageCountTV.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are ignored, so the badge keeps its last value.
     */
    @Override
    public void failed(String msg, int action) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // The count is refreshed every time the tab becomes visible, not only on view creation.
        getRemindMessageCount();
        if (UserInfoManager.getUser(getContext())!=null){
            userNameTV.setText(UserInfoManager.getUser(getContext()).getNickName());
            ImageLoader.getInstance().displayImage(UserInfoManager.getUser(getContext()).getHeadImg(), headIV, HeadImageOptions);
            mBrokeNewsTV.setTextColor(0xFF000000);
            mMessageTV.setTextColor(0xFF000000);
            mBrokeNewsRL.setClickable(true);
            mLeftMessageCountRL.setClickable(true);
        }else {
            // With no user, a stored click count under 5 leads to CodeLoginActivity, otherwise to
            // LoginActivity. The flags clear the task, so back cannot return here.
            if (CityBaoApplication.getApplication().getSharedPreferencesUserClickCount() < 5) {
                Intent intent = new Intent(getContext(),CodeLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(),LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

}
