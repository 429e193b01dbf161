package com.miletra.citybaobase.beautydali.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 最美大理首页数据：本期评选和往期评选。
 * Filled by HomePageActivitieFragment from elect/getList and passed to BeautyDaliActivity as the
 * Serializable extra "homebean".
 */
public class HomeBean implements Serializable {
    private BeautyDaliHomeBeanItem curElect;//本期
    private ArrayList<BeautyDaliHomeBeanItem> pastElects;//往期

    public BeautyDaliHomeBeanItem getCurElect() {
        return curElect;
    }

    public void setCurElect(BeautyDaliHomeBeanItem curElect) {
        this.curElect = curElect;
    }

    public ArrayList<BeautyDaliHomeBeanItem> getPastElects() {
        return pastElects;
    }

    public void setPastElects(ArrayList<BeautyDaliHomeBeanItem> pastElects) {
        this.pastElects = pastElects;
    }
}
