/*
 * Carries one NEWS_LIST_BEAN row as a mutable object with a nullable key and eight text fields,
 * written and read by NewsListBeanDao through the getters and setters. Each field name matches its
 * column name in lower case, e.g. create_time for CREATE_TIME.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "NEWS_LIST_BEAN".
 */
public class NewsListBean {

    /**
     * Null for an object that has not been stored; inserting through the DAO sets it to the row
     * id.
     */
    private Long id;
    private String create_time;
    private String main_title;
    private String logo;
    private String level;
    /**
     * Kept as a String like every other field and stored as TEXT, so in the table "9" sorts after
     * "10" and numeric use needs parsing.
     */
    private String view_num;
    private String url;
    private String mini_title;
    private String pkid;

    public NewsListBean() {
    }

    public NewsListBean(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the column order 0 to 8 that NewsListBeanDao.readEntity uses; since all
     * but id are Strings, a reorder here would scramble fields without a compile error.
     */
    public NewsListBean(Long id, String create_time, String main_title, String logo, String level, String view_num, String url, String mini_title, String pkid) {
        this.id = id;
        this.create_time = create_time;
        this.main_title = main_title;
        this.logo = logo;
        this.level = level;
        this.view_num = view_num;
        this.url = url;
        this.mini_title = mini_title;
        this.pkid = pkid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMain_title() {
        return main_title;
    }

    public void setMain_title(String main_title) {
        this.main_title = main_title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMini_title() {
        return mini_title;
    }

    public void setMini_title(String mini_title) {
        this.mini_title = mini_title;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }
}
