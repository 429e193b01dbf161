/*
 * Read-only holder for one reply, with getters only and no setters.
 */
package com.miletra.citybaobase.interaction.bean;

/**
 * 评论下的一条回复(replyData 数组的一项)，Gson 填充。
 * beReplyUserNick 为空表示直接回复评论，否则是回复某人的回复。
 */
public class CommentReplyListBean {
    private String replyId;
    private String replyUserId;
    private String replyUserNick;
    private String beReplyUserNick;
    private String replyContent;

    /**
     * When a reply is tapped, ComentAdapter passes this id as pId and replyUserId as the
     * replied-to user.
     */
    public String getReplyId() {
        return replyId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserNick() {
        return replyUserNick;
    }

    public String getBeReplyUserNick() {
        return beReplyUserNick;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
