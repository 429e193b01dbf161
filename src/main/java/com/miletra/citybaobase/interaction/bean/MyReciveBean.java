/*
 * Read-only holder with five private string fields, each with a getter and no setter or
 * constructor, so nothing in this class ever assigns them.
 */
package com.miletra.citybaobase.interaction.bean;

/**
 * 我收到的回复列表的一条：回复人、回复内容、时间和原文。
 */
public class MyReciveBean {
    private String commUserNick;
    private String commUserHeadPic;
    private String commContent;
    private String srcContent;
    private String replyTime;

    public String getCommUserNick() {
        return commUserNick;
    }

    public String getCommUserHeadPic() {
        return commUserHeadPic;
    }

    public String getCommContent() {
        return commContent;
    }

    public String getSrcContent() {
        return srcContent;
    }

    public String getReplyTime() {
        return replyTime;
    }
}
