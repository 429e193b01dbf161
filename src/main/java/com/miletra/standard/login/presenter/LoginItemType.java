package com.miletra.standard.login.presenter;

/**
 * Item 点击类型
 */
public class LoginItemType {

    /**
     * 注册账号
     */
    public static  final int LOGIN_REGISTER =  1 ;

    /**
     * 忘记密码
     */
    public static  final int LOGIN_FOGET_PASSWORD =  2 ;

    /**
     * QQ 登陆
     */
    public static  final int LOGIN_QQ =  3 ;

    /**
     * 微信登陆
     */
    public static  final int LOGIN_WECHAT =  4 ;

}
