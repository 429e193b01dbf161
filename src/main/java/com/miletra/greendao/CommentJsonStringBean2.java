/*
 * Same shape as CommentJsonStringBean, but the JSON text is tied to a commId instead of a
 * subjectId; id is the row key, and unset fields stay null.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "COMMENT_JSON_STRING_BEAN2".
 */
public class CommentJsonStringBean2 {

    /**
     * A boxed Long, so unlike a long it can be null, as the no-argument constructor leaves it.
     */
    private Long id;
    private String jsonString;
    private String commId;

    public CommentJsonStringBean2() {
    }

    public CommentJsonStringBean2(Long id) {
        this.id = id;
    }

    public CommentJsonStringBean2(Long id, String jsonString, String commId) {
        this.id = id;
        this.jsonString = jsonString;
        this.commId = commId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getCommId() {
        return commId;
    }

    public void setCommId(String commId) {
        this.commId = commId;
    }
}
