package com.miletra.citybaobase.beautydali.bean;

import java.io.Serializable;

/**
 * 最美大理的一期评选（elect/getList 的 data.curElect 或 data.pastElects[] 的一条），Gson 填充。
 * Only the title is read (BeautyDaliActivity shows it); Serializable because HomeBean carries it
 * in an Intent.
 */
public class BeautyDaliHomeBeanItem implements Serializable {
    private String title;//评选名称

    public String getTitle() {
        return title;
    }
}
