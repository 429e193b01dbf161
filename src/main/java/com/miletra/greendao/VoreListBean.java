/*
 * Holds one row of the VORE_LIST_BEAN table: a nullable Long key and five String fields. All
 * values are stored and returned without parsing or checks.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "VORE_LIST_BEAN".
 */
public class VoreListBean {

    /**
     * Nullable key; null means no key has been assigned yet.
     */
    private Long id;
    private String title;
    /**
     * Times and counts are Strings, so any ordering on them is textual; for example, "10" sorts
     * before "9".
     */
    private String start_time;
    private String end_time;
    private String view_num;
    private String sum;

    public VoreListBean() {
    }

    public VoreListBean(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order. Every parameter after id is a String, so swapping two of them
     * compiles but mixes the values.
     */
    public VoreListBean(Long id, String title, String start_time, String end_time, String view_num, String sum) {
        this.id = id;
        this.title = title;
        this.start_time = start_time;
        this.end_time = end_time;
        this.view_num = view_num;
        this.sum = sum;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }
}
