/*
 * Read-only holder with six private fields, each exposed by a getter and none by a setter or
 * constructor; the field names keep their snake_case spelling.
 */
package com.miletra.citybaobase.interaction.bean;

/**
 * 我的评论列表的一条：评论人、评论内容、时间，以及被评论的原文和图片。
 */
public class MyCommentBean {
    private String commenter_name;
    private String commenter_head;
    private String content;
    private String create_time;
    private String incontent;
    private String[] pic_path;

    public String getCommenter_name() {
        return commenter_name;
    }

    public String getCommenter_head() {
        return commenter_head;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIncontent() {
        return incontent;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements alter this object; it
     * is null when never set.
     */
    public String[] getPic_path() {
        return pic_path;
    }
}
