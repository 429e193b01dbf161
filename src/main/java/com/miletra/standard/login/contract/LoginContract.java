/*
 * Declares the two sides of a login screen. The view side only shows results: a head image or its
 * failure, and the outcome of a switched-city user check. The presenter side runs login,
 * access-code, head-image and city checks and passes each result back through its own callbacks.
 */
package com.miletra.standard.login.contract;

import android.app.Activity;
import android.content.Context;

import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;

public interface LoginContract {

    interface View {

        void getHeadImgSuccess(String headImg);

        void getHeadImgFailed();

        void checkUserFromSwitchCityResult(boolean isSuccess);
    }

    interface Presenter {

        Context getContext();

        Activity getActivity();

        void setThirdUserInfo(ThirdUserInfo userInfo);

        void checkLoginByNet(String account, String pwd);

        void getAccessCode(String username, String userpwd, boolean ISGOMAIN);

        void getHeadImg(String phone);

        void getHeadImgFailed();

        void getHeadImgSuccess(String url);

        boolean checkCitySwitched();

        void checkUserFromSwitchCityResult(boolean isSuccess);

        void checkUserFromSwitchCity(String phone);

        /**
         * Handles button presses by an int code, with any extra arguments passed through as
         * varargs.
         */
        void onButtonClickListener(int whichButton, Object... params);
    }
}
