/*
 * Plain holder of six public String fields describing a user's profile.
 */
package com.miletra.citybaobase.loginandregister.ui;

class Individual {
    public String userSex;
    public String userAddr;
    public String userMail;
    public String userSign;
    public String nickName;
    public String userPhone;
}
