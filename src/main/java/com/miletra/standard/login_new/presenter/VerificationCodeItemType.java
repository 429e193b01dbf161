/*
 * Integer action codes passed as the type argument of
 * VerificationCodePresenter.onButtonClickListener, whose switch picks one branch per code.
 */
package com.miletra.standard.login_new.presenter;

public class VerificationCodeItemType {

    public static final int LOGIN_WITH_PWD = 0x01;
    public static final int LOGIN_GET_VERCODE = 0x02;
    public static final int LOGIN_QQ = 0x03;
    public static final int LOGIN_WECHAT = 0x04;
    public static final int LOGIN_PROTOCOL = 0x05;
    public static final int VERCODE_LOGIN = 0x06;

}
