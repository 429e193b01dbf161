/*
 * Four strings with getters but no setters or constructor, so values arrive only through
 * reflection-based filling; a key absent from the JSON leaves its getter returning null.
 */
package com.miletra.citybaobase.news.bean;

/**
 * 新闻评论列表(comment/getCommentListWithReply，subjectType 1)的一条评论，Gson 填充。
 */
public class NewsCommentBean {
    private String commUserNick;
    private String commUserHeadPic;
    private String commContent;
    private String commTime;

    public String getCommUserNick() {
        return commUserNick;
    }

    public String getCommUserHeadPic() {
        return commUserHeadPic;
    }

    public String getCommContent() {
        return commContent;
    }

    public String getCommTime() {
        return commTime;
    }
}
