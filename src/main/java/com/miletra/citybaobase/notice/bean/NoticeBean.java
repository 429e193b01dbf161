/*
 * Read-only holder for one module; a missing num reads as 0 and missing strings as null.
 */
package com.miletra.citybaobase.notice.bean;

/**
 * 消息中心的一行：模块名、模块id 和未读条数，Gson 填充。
 */
public class NoticeBean {
    private String moduleId;
    private String moduleName;
    private int num;

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getNum() {
        return num;
    }
}
