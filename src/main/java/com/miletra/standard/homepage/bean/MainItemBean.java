/*
 * Mutable holder for one homepage button, with one getter and setter per field and no checks; a
 * new instance has null strings and 0 for itemNo and modifyTime, and 0 is not a valid 1-based
 * position.
 */
package com.miletra.standard.homepage.bean;

/**
 * 首页一个按钮：名称、图标地址、位置(从 1 开始)和修改时间(用作图片缓存的签名)。
 */
public class MainItemBean {
    private String itemName;
    private String itemImg;
    private int itemNo;
    private long modifyTime;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public int getItemNo() {
        return itemNo;
    }

    public void setItemNo(int itemNo) {
        this.itemNo = itemNo;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
