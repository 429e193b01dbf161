/*
 * Read-only holder with one string field and one getter, and no setter or constructor.
 */
package com.miletra.citybaobase.govermentaffairs.bean;

/**
 * 政务要闻(旧接口)的一条，Gson 填充；调用方只读 logo。
 */
public class GovermentAffairsBean {
    private String logo;

    public String getLogo() {
        return logo;
    }
}
