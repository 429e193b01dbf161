/*
 * Maps NewsListBean objects to the nine-column NEWS_LIST_BEAN table for greenDAO's AbstractDao,
 * which calls these overrides during inserts, loads and updates. bindValues copies the key and
 * eight text fields into statement parameters 1 to 9. readKey and the two readEntity methods read
 * cursor columns offset+0 to offset+8 back into an object. updateKeyAfterInsert stores the id
 * SQLite assigned. Properties, the CREATE TABLE, the binds and both reads all use one column
 * order, so a new or moved column has to change in all of them together.
 */
package com.miletra.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.miletra.greendao.NewsListBean;

/** 
 * DAO for table "NEWS_LIST_BEAN".
*/
public class NewsListBeanDao extends AbstractDao<NewsListBean, Long> {

    public static final String TABLENAME = "NEWS_LIST_BEAN";

    /**
     * Properties of entity NewsListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and cursor and one less than its bind
         * index: Pkid has ordinal 8, column 8 and bind index 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Create_time = new Property(1, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Main_title = new Property(2, String.class, "main_title", false, "MAIN_TITLE");
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Level = new Property(4, String.class, "level", false, "LEVEL");
        public final static Property View_num = new Property(5, String.class, "view_num", false, "VIEW_NUM");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property Mini_title = new Property(7, String.class, "mini_title", false, "MINI_TITLE");
        /**
         * pkid is an ordinary nullable text column; the table's key is Id.
         */
        public final static Property Pkid = new Property(8, String.class, "pkid", false, "PKID");
    };


    public NewsListBeanDao(DaoConfig config) {
        super(config);
    }
    
    public NewsListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Chooses between failing and silently skipping when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The eight data columns are TEXT with no NOT NULL, so any may come back null from a read.
        db.execSQL("CREATE TABLE " + constraint + "\"NEWS_LIST_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATE_TIME\" TEXT ," + // 1: create_time
                "\"MAIN_TITLE\" TEXT ," + // 2: main_title
                "\"LOGO\" TEXT ," + // 3: logo
                "\"LEVEL\" TEXT ," + // 4: level
                "\"VIEW_NUM\" TEXT ," + // 5: view_num
                "\"URL\" TEXT ," + // 6: url
                "\"MINI_TITLE\" TEXT ," + // 7: mini_title
                "\"PKID\" TEXT);"); // 8: pkid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_LIST_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NewsListBean entity) {
        // Null fields are skipped rather than bound, so clearing first is what stores NULL for
        // them instead of a value left from the previous entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Leaving index 1 unbound on a new entity lets AUTOINCREMENT choose the key.
            stmt.bindLong(1, id);
        }
 
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(2, create_time);
        }
 
        String main_title = entity.getMain_title();
        if (main_title != null) {
            stmt.bindString(3, main_title);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(5, level);
        }
 
        String view_num = entity.getView_num();
        if (view_num != null) {
            stmt.bindString(6, view_num);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String mini_title = entity.getMini_title();
        if (mini_title != null) {
            stmt.bindString(8, mini_title);
        }
 
        String pkid = entity.getPkid();
        if (pkid != null) {
            // The ninth and last parameter; any added column needs its own bind here, a Properties
            // entry and cursor reads at the same position.
            stmt.bindString(9, pkid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor; with offset 10, the key is
        // column 10 and pkid column 18.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsListBean readEntity(Cursor cursor, int offset) {
        // Nine reads from offset+0 to offset+8 in the constructor's parameter order; each NULL
        // cell becomes a Java null.
        NewsListBean entity = new NewsListBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // create_time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // main_title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // view_num
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mini_title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // pkid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsListBean entity, int offset) {
        // In-place refresh of an existing object; every field is overwritten, with null where the
        // row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreate_time(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMain_title(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLevel(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setView_num(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMini_title(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPkid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NewsListBean entity, long rowId) {
        // _id is the rowid alias, so the row id from the insert is the key and is stored on the
        // entity for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsListBean entity) {
        // Null both for a null entity and for one whose id has not been set.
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
