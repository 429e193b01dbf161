/*
 * Read-only holder for one comment: id, author nickname and avatar URL, text, time and its reply
 * list, each exposed by a getter with no setters.
 */
package com.miletra.citybaobase.interaction.bean;

import java.util.ArrayList;

/**
 * 评论列表(comment/getCommentListWithReply)的一条评论及其回复，Gson 填充。
 */
public class CommentBean {
    private String commId;
    private String commUserNick;
    private String commUserHeadPic;
    private String commContent;
    private String commTime;
    private ArrayList<CommentReplyListBean> replyData;

    public String getCommId() {
        return commId;
    }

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

    /**
     * May be null when the comment has no reply array; ComentAdapter then treats it as an empty
     * list.
     */
    public ArrayList<CommentReplyListBean> getReplyData() {
        return replyData;
    }
}
