/*
 * Holds one row of the USER table as a plain mutable object: a nullable Long key plus twenty-six
 * String columns, with no checks or conversion. UserDao builds instances from cursor rows through
 * the full constructor and writes them back through the getters. Values therefore pass unchanged
 * between SQLite TEXT columns and these Strings. Instances share no state and are not
 * synchronized.
 */
package com.miletra.greendao;

/**
 * Entity mapped to table "USER".
 */
public class User {

    /**
     * Row key. It is null until the row is inserted, and UserDao.updateKeyAfterInsert then stores
     * the SQLite row id here. While it is null, bindValues leaves the key slot unbound so SQLite
     * picks the id.
     */
    private Long id;
    private String appId;
    /**
     * Timestamps are kept as raw text. Nothing here parses or orders them, so whatever format a
     * caller sets is stored and read back as given.
     */
    private String createTime;
    private String equipId;
    private String headImg;
    private String idCard;
    private String modifyTime;
    private String nickName;
    /**
     * Paging values are String columns like the rest. They are stored and returned as text, not
     * numbers.
     */
    private String pageIndex;
    private String pageSize;
    /**
     * Separate from id. id is the SQLite key, while pkid is an ordinary TEXT column with no
     * uniqueness rule in UserDao.createTable.
     */
    private String pkid;
    private String realName;
    private String remark;
    private String thirdUnionId;
    private String userAccount;
    private String userAddr;
    private String userMail;
    private String userOpenId;
    private String userPhone;
    private String userPwd;
    private String userQr;
    private String userRegion;
    private String userSex;
    private String userSign;
    private String userStatus;
    private String userType;
    private String userToken;

    /**
     * Leaves every field null, including id, so inserting this object through UserDao makes SQLite
     * assign a new row id.
     */
    public User() {
    }

    /**
     * Sets only the key. Every other field stays null and is written as SQL NULL by
     * UserDao.bindValues.
     */
    public User(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow column order 0 to 26 of UserDao.Properties, and UserDao.readEntity passes
     * cursor columns here by position. Every parameter after id is a String, so swapping two of
     * them still compiles but silently moves data into the wrong column.
     */
    public User(Long id, String appId, String createTime, String equipId, String headImg, String idCard, String modifyTime, String nickName, String pageIndex, String pageSize, String pkid, String realName, String remark, String thirdUnionId, String userAccount, String userAddr, String userMail, String userOpenId, String userPhone, String userPwd, String userQr, String userRegion, String userSex, String userSign, String userStatus, String userType, String userToken) {
        this.id = id;
        this.appId = appId;
        this.createTime = createTime;
        this.equipId = equipId;
        this.headImg = headImg;
        this.idCard = idCard;
        this.modifyTime = modifyTime;
        this.nickName = nickName;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.pkid = pkid;
        this.realName = realName;
        this.remark = remark;
        this.thirdUnionId = thirdUnionId;
        this.userAccount = userAccount;
        this.userAddr = userAddr;
        this.userMail = userMail;
        this.userOpenId = userOpenId;
        this.userPhone = userPhone;
        this.userPwd = userPwd;
        this.userQr = userQr;
        this.userRegion = userRegion;
        this.userSex = userSex;
        this.userSign = userSign;
        this.userStatus = userStatus;
        this.userType = userType;
        this.userToken = userToken;
    }

    public Long getId() {
        return id;
    }

    /**
     * UserDao also calls this after an insert with the new row id, replacing whatever value the
     * caller had set.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEquipId() {
        return equipId;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Like createTime, this is free text. Nothing in this class updates it when other fields
     * change.
     */
    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getThirdUnionId() {
        return thirdUnionId;
    }

    public void setThirdUnionId(String thirdUnionId) {
        this.thirdUnionId = thirdUnionId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserAddr() {
        return userAddr;
    }

    public void setUserAddr(String userAddr) {
        this.userAddr = userAddr;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserQr() {
        return userQr;
    }

    public void setUserQr(String userQr) {
        this.userQr = userQr;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
