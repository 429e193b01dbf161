/*
 * Declares the two callback sets for a screen that counts down, receives a verification code and
 * loads a head image by phone; the presenter's result methods mirror the view's, and the presenter
 * also takes third-party user data.
 */
package com.miletra.standard.login_new.contract;

import com.miletra.citybaobase.beautydali.bean.ThirdUserInfo;

public interface VerificationCodeContract {

    interface Presenter{

        public void onButtonClickListener(int type, Object... args);

        public void setThirdUserInfo(ThirdUserInfo info);

        public void getVerCodeComplete(String code);

        public void getHeadImg(String phone);

        public void getHeadImgSuccess(String headImg);

        public void getHeadImgFailed();
    }

    interface View{

        public void  setVerCodeCount(Integer count);

        public void getVerCodeComplete(String code);

        public void getHeadImgSuccess(String headImg);

        public void getHeadImgFailed();
    }
}
