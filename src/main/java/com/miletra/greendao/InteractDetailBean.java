/*
 * Holds one INTERACT_DETAIL_BEAN row as a mutable object: a nullable key, a text payload and a
 * subject id, filled and read by InteractDetailBeanDao through these accessors.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "INTERACT_DETAIL_BEAN".
 */
public class InteractDetailBean {

    private Long id;
    private String jsonString;
    private String subjectId;

    public InteractDetailBean() {
    }

    public InteractDetailBean(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order that the DAO's readEntity passes.
     */
    public InteractDetailBean(Long id, String jsonString, String subjectId) {
        this.id = id;
        this.jsonString = jsonString;
        this.subjectId = subjectId;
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

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
