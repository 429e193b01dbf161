/*
 * Mutable holder that groups a User, a UserApp and two String values as public fields.
 */
package com.miletra.citybaobase.loginandregister.bean;

import com.miletra.greendao.User;

public class UserInfo {
    public User user;
    public UserApp userApp;
    public String thirdUnionId;
    public String userToken;
}
