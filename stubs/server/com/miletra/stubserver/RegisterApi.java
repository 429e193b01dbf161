/*
 * Backend stand-in: registration, phone binding and changing (RegisterOneActivity, BindPhoneActivity,
 * BindPhoneNunberActivty3, ChangePhoneNumberActivity2/3). One account per phone; an account belongs to
 * the app (appId) it was made in, and its city is a seeded city (regionId = the city's pkid). The older
 * host answers {errCode, data: AES} with 40042 for a phone another account has; the Config.LOGIN_URL
 * calls answer {code, data, message}. The password of a new account is set by user/configPwd (LoginApi).
 */
package com.miletra.stubserver;

import com.google.gson.JsonObject;

class RegisterApi {
    static final int PHONE_TAKEN = 40042;
    private final StubServer s;

    RegisterApi(StubServer s) {
        this.s = s;
    }

    void register() {
        // CommonConstant.URL.URL_SWITCH_CITY_GET_USER, AES {userPhone}: the app and region code of the
        // city the phone's account has chosen, or {} when it has none
        s.route("/core/user/getUserCityByPhone", r -> {
            JsonObject u = CoreApi.userByPhone(s.store, r.str("userPhone"));
            JsonObject city = u == null ? null : s.store.find("cities", "pkid", Store.s(u, "regionId"));
            JsonObject data = new JsonObject();
            if (city != null) {
                data.addProperty("appId", Store.s(city, "appId"));
                data.addProperty("regionCode", Store.s(city, "regionCode"));
            }
            return StubServer.aesOk(data);
        });
        // AES {userPhone, appId}: curAppExist / otherAppExist "1"|"0" and lastUseApp {appName, appId}
        // of the phone's account
        s.route("/core/user/checkUserPhoneExist", r -> {
            JsonObject u = CoreApi.userByPhone(s.store, r.str("userPhone"));
            String appId = Store.s(u, "appId");
            boolean cur = u != null && appId.equals(r.str("appId"));
            JsonObject app = new JsonObject();
            app.addProperty("appName", Store.s(s.store.find("cities", "appId", appId), "appName"));
            app.addProperty("appId", appId);
            JsonObject data = new JsonObject();
            data.addProperty("curAppExist", cur ? "1" : "0");
            data.addProperty("otherAppExist", u != null && !cur ? "1" : "0");
            data.add("lastUseApp", app);
            return StubServer.aesOk(data);
        });
        // RegisterOneActivity, ChangePhoneNumberActivity2: AES {userPhone, appId, smsType, signName,
        // templateCode}: 40042 when an account of that app has the phone (the code is asked for later)
        s.route("/core/user/checkPhoneExist", r -> {
            JsonObject u = CoreApi.userByPhone(s.store, r.str("userPhone"));
            return u != null && Store.s(u, "appId").equals(r.str("appId"))
                    ? StubServer.aesFail(PHONE_TAKEN, "手机号已被注册") : StubServer.aesOk("");
        });
        // BindPhoneNunberActivty3: AES {userPhone, userPwd (md5), appId, userToken}: phone and password
        s.route("/core/user/bindPhone", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            String refused = refusal(u, r.str("userPhone"));
            if (refused != null) {
                return StubServer.aesFail(u == null ? LoginApi.BAD_TOKEN : PHONE_TAKEN, refused);
            }
            u.addProperty("userPwd", r.str("userPwd"));
            return StubServer.aesOk(setPhone(u, r.str("userPhone")));
        });
        // ChangePhoneNumberActivity3: AES {userPhone, userPwd (md5), appId, userToken}
        s.route("/core/user/replacePhone", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            String refused = refusal(u, r.str("userPhone"));
            if (refused != null) {
                return StubServer.aesFail(u == null ? LoginApi.BAD_TOKEN : PHONE_TAKEN, refused);
            }
            if (!Store.s(u, "userPwd").equals(r.str("userPwd"))) {
                return StubServer.aesFail(LoginApi.BAD_PASSWORD, "密码错误");
            }
            return StubServer.aesOk(setPhone(u, r.str("userPhone")));
        });
        // BindPhoneActivity type 0: {userPhone, userToken}
        s.route("/user/bindPhone", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            String refused = refusal(u, r.str("userPhone"));
            if (refused != null) {
                return StubServer.fail(u == null ? LoginApi.BAD_TOKEN : PHONE_TAKEN, refused);
            }
            return StubServer.ok(setPhone(u, r.str("userPhone")));
        });
        // BindPhoneActivity type 1: {userPhone, userToken, userPwd (md5, checked or set just before)}
        s.route("/user/replacePhone", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            String refused = refusal(u, r.str("userPhone"));
            if (refused != null) {
                return StubServer.fail(u == null ? LoginApi.BAD_TOKEN : PHONE_TAKEN, refused);
            }
            if (!Store.s(u, "userPwd").equals(r.str("userPwd"))) {
                return StubServer.fail(LoginApi.BAD_PASSWORD, "密码错误");
            }
            return StubServer.ok(setPhone(u, r.str("userPhone")));
        });
    }

    /** Why the token's user may not take the phone (unknown token, another account's phone), or null. */
    private String refusal(JsonObject u, String phone) {
        if (u == null) {
            return "登录已失效，请重新登录";
        }
        JsonObject other = CoreApi.userByPhone(s.store, phone);
        if (other != null && other != u) {
            return "此手机已被绑定，请更换新的手机号码";
        }
        return null;
    }

    /** Stores the phone on the account; answers the phone. */
    private static String setPhone(JsonObject u, String phone) {
        u.addProperty("userPhone", phone);
        u.addProperty("modifyTime", LoginApi.now());
        return phone;
    }
}
