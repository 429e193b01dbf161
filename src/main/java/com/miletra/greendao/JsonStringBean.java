/*
 * Holds one JSON_STRING_BEAN row: a nullable key plus two text columns, filled and read by
 * JsonStringBeanDao.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "JSON_STRING_BEAN".
 */
public class JsonStringBean {

    /**
     * Null until the entity is inserted, after which the DAO writes back the key SQLite assigned.
     */
    private Long id;
    private String jsonString;
    private String modleName;

    public JsonStringBean() {
    }

    public JsonStringBean(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order in which the DAO's readEntity passes them.
     */
    public JsonStringBean(Long id, String jsonString, String modleName) {
        this.id = id;
        this.jsonString = jsonString;
        this.modleName = modleName;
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

    public String getModleName() {
        return modleName;
    }

    public void setModleName(String modleName) {
        this.modleName = modleName;
    }
}
