/*
 * Maps CommentJsonStringBean2 objects to and from the COMMENT_JSON_STRING_BEAN2 table on top of
 * greenDAO's AbstractDao, which drives inserts, loads and updates through the overrides here.
 * bindValues writes an entity into a prepared statement. The readEntity pair and readKey turn a
 * cursor row back into an entity or a key, and updateKeyAfterInsert stores the id SQLite assigned.
 * Three column orders must agree: the Properties ordinals, the CREATE TABLE order and the 1-based
 * bind indexes.
 */
package com.miletra.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.miletra.greendao.CommentJsonStringBean2;

/** 
 * DAO for table "COMMENT_JSON_STRING_BEAN2".
*/
public class CommentJsonStringBean2Dao extends AbstractDao<CommentJsonStringBean2, Long> {

    public static final String TABLENAME = "COMMENT_JSON_STRING_BEAN2";

    /**
     * Properties of entity CommentJsonStringBean2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only this property is flagged as primary key; it maps to "_id", the column readKey
         * reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property JsonString = new Property(1, String.class, "jsonString", false, "JSON_STRING");
        public final static Property CommId = new Property(2, String.class, "commId", false, "COMM_ID");
    };


    public CommentJsonStringBean2Dao(DaoConfig config) {
        super(config);
    }
    
    public CommentJsonStringBean2Dao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the CREATE fails when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_JSON_STRING_BEAN2\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"JSON_STRING\" TEXT ," + // 1: jsonString
                "\"COMM_ID\" TEXT);"); // 2: commId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_JSON_STRING_BEAN2\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CommentJsonStringBean2 entity) {
        // Null fields below are skipped rather than bound, so clearing first leaves their
        // parameters as SQL NULL instead of a value left from an earlier entity on the same
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String jsonString = entity.getJsonString();
        if (jsonString != null) {
            stmt.bindString(2, jsonString);
        }
 
        String commId = entity.getCommId();
        if (commId != null) {
            stmt.bindString(3, commId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: offset 0 reads the key from
        // column 0, offset 3 from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommentJsonStringBean2 readEntity(Cursor cursor, int offset) {
        CommentJsonStringBean2 entity = new CommentJsonStringBean2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // jsonString
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // commId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommentJsonStringBean2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJsonString(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CommentJsonStringBean2 entity, long rowId) {
        // Since _id is INTEGER PRIMARY KEY, the row id is the key itself; an entity inserted with
        // a null id holds, say, 5 afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CommentJsonStringBean2 entity) {
        // Null both for a null entity and for one not yet inserted.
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
