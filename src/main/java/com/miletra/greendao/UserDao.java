/*
 * Maps User objects to the USER SQLite table for greenDAO's AbstractDao, which runs the generic
 * insert, load, update and delete logic and calls back into the overrides here. Properties gives
 * each column its index, Java property name and column name. createTable, bindValues and both
 * readEntity methods must keep that same order 0 to 26. On writes, bindValues fills a prepared
 * statement from the getters; on reads, readEntity rebuilds a User from a cursor at a given
 * offset; after an insert, updateKeyAfterInsert copies the row id into the entity. createTable and
 * dropTable are static and need no DAO instance.
 */
package com.miletra.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.miletra.greendao.User;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Public constant for the table name. The DDL in createTable and dropTable writes the name out
     * separately, so changing only this constant leaves those statements on the old name.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Column 0 is the only primary key, since the fourth argument is true only here, and it
         * maps to "_id", the column name Android cursor adapters expect. Every Property ordinal
         * must equal the column's position in createTable and its offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Each remaining column is a nullable String stored as TEXT. Its ordinal is the cursor
         * offset and is one less than its bind index in bindValues; for example, AppId has ordinal
         * 1 and binds at index 2.
         */
        public final static Property AppId = new Property(1, String.class, "appId", false, "APP_ID");
        public final static Property CreateTime = new Property(2, String.class, "createTime", false, "CREATE_TIME");
        public final static Property EquipId = new Property(3, String.class, "equipId", false, "EQUIP_ID");
        public final static Property HeadImg = new Property(4, String.class, "headImg", false, "HEAD_IMG");
        public final static Property IdCard = new Property(5, String.class, "idCard", false, "ID_CARD");
        public final static Property ModifyTime = new Property(6, String.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property NickName = new Property(7, String.class, "nickName", false, "NICK_NAME");
        public final static Property PageIndex = new Property(8, String.class, "pageIndex", false, "PAGE_INDEX");
        public final static Property PageSize = new Property(9, String.class, "pageSize", false, "PAGE_SIZE");
        public final static Property Pkid = new Property(10, String.class, "pkid", false, "PKID");
        public final static Property RealName = new Property(11, String.class, "realName", false, "REAL_NAME");
        public final static Property Remark = new Property(12, String.class, "remark", false, "REMARK");
        public final static Property ThirdUnionId = new Property(13, String.class, "thirdUnionId", false, "THIRD_UNION_ID");
        public final static Property UserAccount = new Property(14, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property UserAddr = new Property(15, String.class, "userAddr", false, "USER_ADDR");
        public final static Property UserMail = new Property(16, String.class, "userMail", false, "USER_MAIL");
        public final static Property UserOpenId = new Property(17, String.class, "userOpenId", false, "USER_OPEN_ID");
        public final static Property UserPhone = new Property(18, String.class, "userPhone", false, "USER_PHONE");
        public final static Property UserPwd = new Property(19, String.class, "userPwd", false, "USER_PWD");
        public final static Property UserQr = new Property(20, String.class, "userQr", false, "USER_QR");
        public final static Property UserRegion = new Property(21, String.class, "userRegion", false, "USER_REGION");
        public final static Property UserSex = new Property(22, String.class, "userSex", false, "USER_SEX");
        public final static Property UserSign = new Property(23, String.class, "userSign", false, "USER_SIGN");
        public final static Property UserStatus = new Property(24, String.class, "userStatus", false, "USER_STATUS");
        public final static Property UserType = new Property(25, String.class, "userType", false, "USER_TYPE");
        public final static Property UserToken = new Property(26, String.class, "userToken", false, "USER_TOKEN");
    };


    /**
     * DAO without a DaoSession. The config carries the database and the table metadata this DAO
     * works on.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the one-argument form, but it also hands the owning DaoSession to AbstractDao.
     */
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing. With false, an existing USER table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column list must stay in Properties order. _id is INTEGER PRIMARY KEY AUTOINCREMENT,
        // so inserting a NULL key lets SQLite choose a new id that is never reused from deleted
        // rows. Every other column is TEXT with no NOT NULL or UNIQUE constraint, so duplicates
        // and nulls are accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"APP_ID\" TEXT ," + // 1: appId
                "\"CREATE_TIME\" TEXT ," + // 2: createTime
                "\"EQUIP_ID\" TEXT ," + // 3: equipId
                "\"HEAD_IMG\" TEXT ," + // 4: headImg
                "\"ID_CARD\" TEXT ," + // 5: idCard
                "\"MODIFY_TIME\" TEXT ," + // 6: modifyTime
                "\"NICK_NAME\" TEXT ," + // 7: nickName
                "\"PAGE_INDEX\" TEXT ," + // 8: pageIndex
                "\"PAGE_SIZE\" TEXT ," + // 9: pageSize
                "\"PKID\" TEXT ," + // 10: pkid
                "\"REAL_NAME\" TEXT ," + // 11: realName
                "\"REMARK\" TEXT ," + // 12: remark
                "\"THIRD_UNION_ID\" TEXT ," + // 13: thirdUnionId
                "\"USER_ACCOUNT\" TEXT ," + // 14: userAccount
                "\"USER_ADDR\" TEXT ," + // 15: userAddr
                "\"USER_MAIL\" TEXT ," + // 16: userMail
                "\"USER_OPEN_ID\" TEXT ," + // 17: userOpenId
                "\"USER_PHONE\" TEXT ," + // 18: userPhone
                "\"USER_PWD\" TEXT ," + // 19: userPwd
                "\"USER_QR\" TEXT ," + // 20: userQr
                "\"USER_REGION\" TEXT ," + // 21: userRegion
                "\"USER_SEX\" TEXT ," + // 22: userSex
                "\"USER_SIGN\" TEXT ," + // 23: userSign
                "\"USER_STATUS\" TEXT ," + // 24: userStatus
                "\"USER_TYPE\" TEXT ," + // 25: userType
                "\"USER_TOKEN\" TEXT);"); // 26: userToken
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; true
        // turns that case into a no-op. Either way, all rows are lost when the table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The same prepared statement can be reused for many entities, so old values must be
        // cleared first. Without this, a slot skipped below for a null field would keep the
        // previous entity's value instead of becoming SQL NULL.
        stmt.clearBindings();
 
        // Bind indices are 1-based, so column ordinal n binds at n+1. Leaving a null id unbound
        // passes NULL to the key column on insert, and SQLite then assigns the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Each String column uses the same pattern. Android's bindString rejects null, so a null
        // field is skipped and stays NULL after clearBindings.
        String appId = entity.getAppId();
        if (appId != null) {
            stmt.bindString(2, appId);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(3, createTime);
        }
 
        String equipId = entity.getEquipId();
        if (equipId != null) {
            stmt.bindString(4, equipId);
        }
 
        String headImg = entity.getHeadImg();
        if (headImg != null) {
            stmt.bindString(5, headImg);
        }
 
        String idCard = entity.getIdCard();
        if (idCard != null) {
            stmt.bindString(6, idCard);
        }
 
        String modifyTime = entity.getModifyTime();
        if (modifyTime != null) {
            stmt.bindString(7, modifyTime);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(8, nickName);
        }
 
        String pageIndex = entity.getPageIndex();
        if (pageIndex != null) {
            stmt.bindString(9, pageIndex);
        }
 
        String pageSize = entity.getPageSize();
        if (pageSize != null) {
            stmt.bindString(10, pageSize);
        }
 
        String pkid = entity.getPkid();
        if (pkid != null) {
            stmt.bindString(11, pkid);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(12, realName);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(13, remark);
        }
 
        String thirdUnionId = entity.getThirdUnionId();
        if (thirdUnionId != null) {
            stmt.bindString(14, thirdUnionId);
        }
 
        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(15, userAccount);
        }
 
        String userAddr = entity.getUserAddr();
        if (userAddr != null) {
            stmt.bindString(16, userAddr);
        }
 
        String userMail = entity.getUserMail();
        if (userMail != null) {
            stmt.bindString(17, userMail);
        }
 
        String userOpenId = entity.getUserOpenId();
        if (userOpenId != null) {
            stmt.bindString(18, userOpenId);
        }
 
        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(19, userPhone);
        }
 
        String userPwd = entity.getUserPwd();
        if (userPwd != null) {
            stmt.bindString(20, userPwd);
        }
 
        String userQr = entity.getUserQr();
        if (userQr != null) {
            stmt.bindString(21, userQr);
        }
 
        String userRegion = entity.getUserRegion();
        if (userRegion != null) {
            stmt.bindString(22, userRegion);
        }
 
        String userSex = entity.getUserSex();
        if (userSex != null) {
            stmt.bindString(23, userSex);
        }
 
        String userSign = entity.getUserSign();
        if (userSign != null) {
            stmt.bindString(24, userSign);
        }
 
        String userStatus = entity.getUserStatus();
        if (userStatus != null) {
            stmt.bindString(25, userStatus);
        }
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(26, userType);
        }
 
        String userToken = entity.getUserToken();
        if (userToken != null) {
            // The last bind index is 27, for ordinal 26. greenDAO's update statement binds the
            // WHERE key in the slot right after these, so the number of slots filled here must
            // match the column count.
            stmt.bindString(27, userToken);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset is where this entity's columns begin in the cursor; it
        // is non-zero when the row shares the cursor with another table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Builds a new User by position: the value at column offset+k becomes the k-th constructor
        // argument, so this list, the constructor and Properties must agree. isNull is checked
        // first because getLong on a NULL column returns 0, which would turn a missing key into id
        // 0.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // equipId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headImg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // idCard
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // modifyTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // nickName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // pageIndex
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pageSize
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pkid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // realName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remark
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thirdUnionId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userAccount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userAddr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userMail
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userOpenId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userPhone
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // userPwd
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userQr
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // userRegion
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userSex
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // userSign
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // userStatus
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // userType
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // userToken
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Fills an existing entity in place from the same columns as the other readEntity. It
        // overwrites every field, including values the caller set, and sets fields to null where
        // the column is NULL, so an object can be refreshed rather than replaced.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEquipId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIdCard(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setModifyTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setNickName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPageIndex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPageSize(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPkid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRealName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemark(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setThirdUnionId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserAccount(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserAddr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserMail(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserOpenId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUserPhone(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUserPwd(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserQr(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUserRegion(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserSex(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUserSign(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUserStatus(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUserType(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setUserToken(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Receives SQLite's row id after a successful insert. Because _id is declared INTEGER
        // PRIMARY KEY, the row id is the key itself, so the entity now carries the value that
        // later updates and deletes use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        // A null entity yields a null key instead of throwing. An entity that has not been
        // inserted also yields null, because its id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true: User has setters, so the DAO may change an entity it handles, such as
        // writing its id after an insert.
        return true;
    }
    
}
