package com.miletra.standard.homepage.presenter;

/**
 * 首页item样式类型
 */
public class HomePageItemType {
    /**
     * @功能：  第一个头部TextView
     */
    public static final int HOME_HEADER_TEXTVIEW_ONE = 1;
    /**
     * @功能：  第二个头部TextView
     */
    public static final int HOME_HEADER_TEXTVIEW_TWO = 2;
    /**
     * @功能：  第三个头部TextView
     */
    public static final int HOME_HEADER_TEXTVIEW_THREE = 3;
    /**
     * @功能：  第四个头部TextView
     */
    public static final int HOME_HEADER_TEXTVIEW_FOUR = 4;
    /**
     * @功能：  天气
     */
    public static final int HOME_WEATHER = 5;

    /**
     * @功能：  政务新闻
     */
    public static final int HOME_AFFAIRS_NEWS = 6;

    /**
     * @功能：  政务号码
     */
    public static final int HOME_AFFAIRS_NUMBER = 7;

    /**
     * @功能：  出行日期
     */
    public static final int HOME_TRAFFIC_DATE = 8;
    /**
     * @功能：  违章查询
     */
    public static final int HOME_ILLEGAL_QUERY = 9;

    /**
     * @功能：  预约挂号
     */
    public static final int HOME_APPOINTMENT = 10;
    /**
     * @功能：  在线教育
     */
    public static final int HOME_EDUCATION_ONLINE = 11;

    /**
     * This constant has no doc comment. The constants run 1 to 15 with no gaps. A new type needs
     * an unused number, because a duplicate would make two item styles indistinguishable.
     */
    public static final int HOME_TENDER = 12;

    /**
     * @功能：  更多
     */
    public static final int HOME_MORE = 13;
    /**
     * @功能：  加载下一页新闻列表
     */
    public static final int HOME_LOAD_MORE_NEWS_LIST = 14;
    /**
     * @功能：  切换城市
     */
    public static final int HOME_SWITCH_CITY = 15;
}
