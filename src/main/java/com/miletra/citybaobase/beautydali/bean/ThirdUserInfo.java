/*
 * Plain holder for the profile returned by a third-party sign-in. Every field is a String and
 * stays null until a setter fills it. nickname, gender, head_img2 and user_id have getters as well
 * as setters. province, city, head_img, qzone_img and third_platform have setters only, so code
 * outside the class can store those values but cannot read them back.
 */
package com.miletra.citybaobase.beautydali.bean;

/**
 * 第三方(QQ)登录得到的用户信息，由 QQShareActivity 填好后经 EventBus 交给登录页。
 */
public class ThirdUserInfo {
    private String nickname;
    private String gender;
    private String province;
    private String city;
    private String head_img;
    private String head_img2;
    private String qzone_img;
    private String third_platform;
    private String user_id;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getHead_img2() {
        return head_img2;
    }

    public void setHead_img2(String head_img2) {
        this.head_img2 = head_img2;
    }

    public void setQzone_img(String qzone_img) {
        this.qzone_img = qzone_img;
    }

    public void setThird_platform(String third_platform) {
        this.third_platform = third_platform;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
