/*
 * Moves InteractDetailBean objects between memory and the INTERACT_DETAIL_BEAN table for
 * greenDAO's AbstractDao. Its column layout is the same as COMMENT_JSON_STRING_BEAN's, but the
 * data sits in a separate table. The base class calls bindValues to fill insert and update
 * statements, and readKey or readEntity to rebuild rows from a cursor at a given column offset.
 * After an insert it calls updateKeyAfterInsert to store the new key. Properties ordinals, table
 * column order and bind indexes minus one must match.
 */
package com.miletra.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.miletra.greendao.InteractDetailBean;

/** 
 * DAO for table "INTERACT_DETAIL_BEAN".
*/
public class InteractDetailBeanDao extends AbstractDao<InteractDetailBean, Long> {

    public static final String TABLENAME = "INTERACT_DETAIL_BEAN";

    /**
     * Properties of entity InteractDetailBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag tie this property to "_id", the column every read
         * starts from.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property JsonString = new Property(1, String.class, "jsonString", false, "JSON_STRING");
        public final static Property SubjectId = new Property(2, String.class, "subjectId", false, "SUBJECT_ID");
    };


    public InteractDetailBeanDao(DaoConfig config) {
        super(config);
    }
    
    public InteractDetailBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The space after EXISTS matters, since the quoted table name is appended directly.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"INTERACT_DETAIL_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JSON_STRING\" TEXT ," + // 1: jsonString
                "\"SUBJECT_ID\" TEXT);"); // 2: subjectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INTERACT_DETAIL_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, InteractDetailBean entity) {
        // Resets all parameters to NULL, which is how a null field ends up stored, because the
        // null checks below skip binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id bound, the insert lets AUTOINCREMENT pick a key never used before in this
        // table.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jsonString = entity.getJsonString();
        if (jsonString != null) {
            stmt.bindString(2, jsonString);
        }
 
        String subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindString(3, subjectId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts all reads, e.g. offset 2 reads the key from column 2 and the subject id
        // from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public InteractDetailBean readEntity(Cursor cursor, int offset) {
        InteractDetailBean entity = new InteractDetailBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jsonString
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // subjectId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, InteractDetailBean entity, int offset) {
        // Same cursor layout as the constructor call above, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJsonString(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubjectId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(InteractDetailBean entity, long rowId) {
        // Returns the same row id it sets, as _id is the SQLite rowid alias.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(InteractDetailBean entity) {
        // A null entity or a never-inserted one both give null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
