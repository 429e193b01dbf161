package com.miletra.citybaobase.setting.bean;

/**
 * 版本更新内容 (one entry of the app/history answer, read by AboutActivity with Gson)
 */
public class updateContentBean {
    private String updateContent;

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
