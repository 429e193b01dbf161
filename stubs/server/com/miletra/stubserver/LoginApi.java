/*
 * Backend stand-in: accounts and login on Config.LOGIN_URL (CodeLoginActivity/VerCodeModel,
 * LoginActivity/LoginModel, ForgetPwdActivity, GetPassWordThreeActivity, RegisterThreeActivity,
 * ThirdLoginModel, CheckTokenState, HomeUniqueLoginModel). Each login issues a new token, kept on the
 * user record, so the token of an earlier login (another device) is no longer known (10050).
 * A login answers UserInfo: {user:{the greenDAO User keys}, userApp:{regionId}, thirdUnionId, userToken}.
 * Also the older city list of SwitchCityModel (SwitchCityActivity): the seeded cities with the page and
 * news type ids of each city's app, from seed-login.json ("cityPages").
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoginApi {
    static final int BAD_CODE = 10033;
    static final int NO_ACCOUNT = 10004;
    static final int BAD_PASSWORD = 10006;
    static final int NO_PASSWORD = 10044;
    static final int LOCKED = 10010;
    static final int BAD_TOKEN = 10050;
    static final int BAD_PARAM = 10001;
    /** Wrong passwords in a row that lock the account, and for how long. */
    static final int MAX_TRIES = 5;
    static final long LOCK_MS = 10 * 60_000;

    /** The keys of greenDAO User (com.miletra.greendao.User) that a login answers; never its local `id`. */
    static final String[] USER_KEYS = {"appId", "createTime", "equipId", "headImg", "idCard", "modifyTime",
            "nickName", "pageIndex", "pageSize", "pkid", "realName", "remark", "thirdUnionId", "userAccount",
            "userAddr", "userMail", "userOpenId", "userPhone", "userPwd", "userQr", "userRegion", "userSex",
            "userSign", "userStatus", "userType", "userToken"};

    private final StubServer s;
    /** Wrong passwords in a row per phone, and when the last one came. */
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> failedAt = new HashMap<>();

    LoginApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-login.json");
        // SwitchCityModel.getCityData: plain {regionCode, appId} (empty: every city) → errCode 0, AES
        // [CityBean {appId, appName, regionCode, goInto, tourInfo, tourStrategy, tourSight, tourCatering,
        // newsType [{typeId}: home news, government news, baby wiki, health]}]
        s.route("/web/city/getCityList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.store.where("cities", "appPkid", null)) {
                JsonObject page = s.store.find("cityPages", "appId", Store.s(c, "appId"));
                if (page == null || !r.str("regionCode").isEmpty() && !r.str("regionCode").equals(Store.s(c, "regionCode"))
                        || !r.str("appId").isEmpty() && !r.str("appId").equals(Store.s(c, "appId"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                for (String k : new String[]{"appId", "appName", "regionCode"}) {
                    o.addProperty(k, Store.s(c, k));
                }
                for (String k : new String[]{"goInto", "tourInfo", "tourStrategy", "tourSight", "tourCatering"}) {
                    o.addProperty(k, Store.s(page, k));
                }
                JsonArray types = new JsonArray();
                for (JsonElement t : page.getAsJsonArray("newsType")) {
                    JsonObject type = new JsonObject();
                    type.add("typeId", t);
                    types.add(type);
                }
                o.add("newsType", types);
                out.add(o);
            }
            return StubServer.aesOk(out);
        });
        // {userPhone} → data.headImg
        s.route("/user/getHeadImgByPhone", r -> {
            JsonObject u = CoreApi.userByPhone(s.store, r.str("userPhone"));
            if (u == null) {
                return StubServer.fail(NO_ACCOUNT, "该账户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("headImg", Store.s(u, "headImg"));
            return StubServer.ok(data);
        });
        // {userPhone, appId, verifyCode}: the code sent to that phone; an unknown phone gets a new account
        s.route("/user/login", r -> {
            String phone = r.str("userPhone");
            if (phone.isEmpty() || !CoreApi.checkCode(s.store, phone, r.str("verifyCode"))) {
                return StubServer.fail(BAD_CODE, "验证码错误");
            }
            JsonObject u = CoreApi.userByPhone(s.store, phone);
            if (u == null) {
                u = newUser(r.str("appId"));
                u.addProperty("userAccount", phone);
                u.addProperty("userPhone", phone);
                u.addProperty("nickName", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
                u.addProperty("userType", "1");
            }
            return StubServer.ok(loginOf(u));
        });
        // {userPhone, nonce, timestamp, appId, signature}: signature = sha1 of the sorted
        // phone, md5 password, timestamp and nonce, as LoginModel.jiami builds it
        s.route("/user/auth", r -> {
            String phone = r.str("userPhone");
            JsonObject u = phone.isEmpty() ? null : CoreApi.userByPhone(s.store, phone);
            if (u == null) {
                return StubServer.fail(NO_ACCOUNT, "该账户不存在");
            }
            long now = System.currentTimeMillis();
            int tries = failures.getOrDefault(phone, 0);
            if (tries >= MAX_TRIES && now - failedAt.get(phone) < LOCK_MS) {
                return StubServer.fail(LOCKED, "密码输入次数超过限制，请稍候再试");
            }
            String pwd = Store.s(u, "userPwd");
            if (pwd.isEmpty()) {
                return StubServer.fail(NO_PASSWORD, "您还未设置密码");
            }
            if (!signature(phone, pwd, r.str("timestamp"), r.str("nonce")).equals(r.str("signature"))) {
                failures.put(phone, tries >= MAX_TRIES ? 1 : tries + 1);
                failedAt.put(phone, now);
                return StubServer.fail(BAD_PASSWORD, "帐号或密码错误");
            }
            failures.remove(phone);
            return StubServer.ok(loginOf(u));
        });
        // {userPhone} → data 1 when an account has this phone, else 0
        s.route("/user/checkUserPhoneExist", r ->
                StubServer.ok(CoreApi.userByPhone(s.store, r.str("userPhone")) == null ? 0 : 1));
        // {userPwd (md5), userToken} after registration, or {userPwd, userPhone} for a forgotten password;
        // GetPassWordThreeActivity shows errMsg on failure, so the refusals carry it beside message
        s.route("/user/configPwd", r -> {
            String pwd = r.str("userPwd");
            JsonObject u;
            if (!r.str("userToken").isEmpty()) {
                u = s.store.userByToken(r.str("userToken"));
                if (u == null) {
                    return failMsg(BAD_TOKEN, "登录已失效，请重新登录");
                }
            } else {
                u = CoreApi.userByPhone(s.store, r.str("userPhone"));
                if (u == null && !pwd.isEmpty() && s.store.smsSentAt.containsKey(r.str("userPhone"))) {
                    // RegisterThreeActivity: a new phone that was sent a code (RegisterTwoActivity) registers here
                    u = newUser("");
                    u.addProperty("userAccount", r.str("userPhone"));
                    u.addProperty("userPhone", r.str("userPhone"));
                    u.addProperty("userType", "1");
                }
                if (u == null) {
                    return failMsg(NO_ACCOUNT, "该账户不存在");
                }
            }
            if (pwd.isEmpty()) {
                return failMsg(BAD_PARAM, "密码不能为空");
            }
            u.addProperty("userPwd", pwd);
            u.addProperty("modifyTime", now());
            failures.remove(Store.s(u, "userPhone"));
            return StubServer.ok("");
        });
        // ChangePhoneNumberActivity, EditPwdActivity: {userToken, userPwd (md5)}, the user's password checked
        s.route("/user/checkUserPwd", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return failMsg(BAD_TOKEN, "登录已失效，请重新登录");
            }
            return Store.s(u, "userPwd").equals(r.str("userPwd"))
                    ? StubServer.ok("") : failMsg(BAD_PASSWORD, "原密码错误");
        });
        // ThirdLoginModel: {thirdUnionId, accountType, appId, nickName, headImg, userSex}
        // (CommonConstant.URL.URL_THIRD_USER_LOGIN_NEW)
        s.route("/user/thirdLogin", r -> {
            JsonObject info = thirdLogin(r, r.str("accountType"));
            return info == null ? StubServer.fail(BAD_PARAM, "登录失败") : StubServer.ok(info);
        });
        // LoginModel (QQ on the password screen): AES {thirdUnionId, userType, appId, nickName, headImg,
        // userSex} → errCode 0, AES UserInfo (CommonConstant.URL.URL_THIRD_USER_LOGIN)
        s.route("/core/user/thirdLogin", r -> {
            JsonObject info = thirdLogin(r, r.str("userType"));
            return info == null ? StubServer.aesFail(BAD_PARAM, "登录失败") : StubServer.aesOk(info);
        });
        // CheckTokenState: {userToken} → the user, or 10050 for a token no longer known
        s.route("/user/getUserByUserToken", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            return u == null ? StubServer.fail(BAD_TOKEN, "登录已失效，请重新登录") : StubServer.ok(userInfo(u));
        });
        // HomeUniqueLoginModel: {userToken, equipId, appId}: the device is kept on the user
        s.route("/user/uniqueLogin", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(BAD_TOKEN, "您的账号已在其他设备登录");
            }
            u.addProperty("equipId", r.str("equipId"));
            return StubServer.ok("");
        });
    }

    /** Logs in the account of the third-party id, made on its first sign-in; null without an id. */
    private JsonObject thirdLogin(StubServer.Req r, String type) {
        String unionId = r.str("thirdUnionId");
        if (unionId.isEmpty()) {
            return null;
        }
        JsonObject u = s.store.find("users", "thirdUnionId", unionId);
        if (u == null) {
            u = newUser(r.str("appId"));
            u.addProperty("thirdUnionId", unionId);
            u.addProperty("userAccount", unionId);
            u.addProperty("nickName", r.str("nickName"));
            u.addProperty("headImg", r.str("headImg"));
            u.addProperty("userSex", r.str("userSex"));
            u.addProperty("userType", type.isEmpty() ? "3" : type);
        }
        return loginOf(u);
    }

    /** A new account in the store, with no password and no city yet. */
    private JsonObject newUser(String appId) {
        JsonObject u = new JsonObject();
        for (String k : USER_KEYS) {
            u.addProperty(k, "");
        }
        u.addProperty("pkid", s.store.newId());
        u.addProperty("appId", appId);
        u.addProperty("userStatus", "1");
        u.addProperty("createTime", now());
        u.addProperty("regionId", "");
        s.store.list("users").add(u);
        return u;
    }

    /** Issues a new token to the user (the one of an earlier login is then unknown) and answers UserInfo. */
    private JsonObject loginOf(JsonObject u) {
        u.addProperty("userToken", s.store.newToken());
        return userInfo(u);
    }

    /** UserInfo as the app reads it: user (greenDAO User keys), userApp.regionId, thirdUnionId, userToken. */
    static JsonObject userInfo(JsonObject u) {
        JsonObject user = new JsonObject();
        for (String k : USER_KEYS) {
            user.addProperty(k, Store.s(u, k));
        }
        JsonObject app = new JsonObject();
        app.addProperty("regionId", Store.s(u, "regionId"));
        JsonObject info = new JsonObject();
        info.add("user", user);
        info.add("userApp", app);
        info.addProperty("thirdUnionId", Store.s(u, "thirdUnionId"));
        info.addProperty("userToken", Store.s(u, "userToken"));
        return info;
    }

    /** sha1 hex of the four values sorted ascending and joined (LoginModel.jiami; the appId is not part of it). */
    static String signature(String phone, String md5Pwd, String timestamp, String nonce) throws Exception {
        List<String> params = new ArrayList<>();
        params.add(phone);
        params.add(md5Pwd);
        params.add(timestamp);
        params.add(nonce);
        Collections.sort(params);
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(String.join("", params).getBytes(StandardCharsets.UTF_8));
        return String.format("%040x", new BigInteger(1, sha1));
    }

    private static String failMsg(int code, String message) {
        JsonObject o = JsonParser.parseString(StubServer.fail(code, message)).getAsJsonObject();
        o.addProperty("errMsg", message);
        return o.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
