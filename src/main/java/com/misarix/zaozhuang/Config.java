package com.misarix.zaozhuang;

/**
 * 全局配置。APPID 和 REGION_CODE 在切换城市、登录时会被改写，所以都不是 final。
 */
public class Config {

    /**
     * 新接口（Retrofit 与部分 HttpProxy 调用）的根地址，以 "/" 结尾
     */
    public static String LOGIN_URL = "http://api.citybao.example:8080/";

    /**
     * 当前城市应用的 appId（旧接口使用）
     */
    public static String APPID = "zz01";

    /**
     * 本应用在新接口中的 appId
     */
    public static String PKID = "1";

    /**
     * 当前城市的行政区划代码
     */
    public static String REGION_CODE = "370400";
}
