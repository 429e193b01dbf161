/*
 * Backend stand-in: me tab: profile, notices, settings, about, QR code (IndividualCenterFragment,
 * IndividualCenterActivity, NoticeMainListActivity, FeedBackActivity, NewMessageNotificationActivity,
 * AboutHtmlActivity, ScanQRcodeActivity). Notices are the list "notices" {userId (the user's pkid),
 * moduleId, moduleName, num}, which the circle endpoints also add to; alert settings the list
 * "userSettings" {userId, appId, messRemind, shakeRemind, voiceRemind} (1 on, 2 off); feedback the list
 * "feedback"; the apps, their links and QR code images the list "apps". Seeded from seed-me.json.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

class MeApi {
    static final int BAD_TOKEN = 10050;
    static final int BAD_PARAM = 10001;
    static final int NOT_FOUND = 10004;
    private final StubServer s;

    MeApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-me.json");
        // the AES host: {userToken} → {num}: the user's unread notices, all modules together
        s.route("/web/userNotice/getUserNoticeCount", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.aesFail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            int num = 0;
            for (JsonObject n : s.store.where("notices", "userId", Store.s(u, "pkid"))) {
                num += n.get("num").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.addProperty("num", num);
            return StubServer.aesOk(data);
        });
        // {userToken} → [NoticeBean{moduleId, moduleName, num}]: the user's notices per module; with none,
        // data is "" (NoticeMainListActivity's "no notices")
        s.route("/user/getUserNoticeList", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonArray out = new JsonArray();
            for (JsonObject n : s.store.where("notices", "userId", Store.s(u, "pkid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("moduleId", Store.s(n, "moduleId"));
                o.addProperty("moduleName", Store.s(n, "moduleName"));
                o.addProperty("num", n.get("num").getAsInt());
                out.add(o);
            }
            return StubServer.ok(out.size() == 0 ? "" : out);
        });
        // CommonConstant.URL.SETTING_MODIFY_USER: {userToken, nickName, userSex (0/1), userSign, userMail, userImg}
        // → Individual{userSex, nickName, userSign, userAddr, userMail, userPhone}; an empty mail or image
        // leaves the stored one. The app shows errMsg on a refusal
        s.route("/user/modifyUser", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return failMsg(BAD_TOKEN, "登录已失效，请重新登录");
            }
            if (r.str("nickName").trim().isEmpty()) {
                return failMsg(BAD_PARAM, "昵称不能为空");
            }
            u.addProperty("nickName", r.str("nickName").trim());
            u.addProperty("userSex", r.str("userSex"));
            u.addProperty("userSign", r.str("userSign"));
            for (String k : new String[]{"userMail", "userImg"}) {
                if (!r.str(k).isEmpty()) {
                    u.addProperty(k.equals("userImg") ? "headImg" : k, r.str(k));
                }
            }
            u.addProperty("modifyTime", LoginApi.now());
            JsonObject data = new JsonObject();
            for (String k : new String[]{"userSex", "nickName", "userSign", "userAddr", "userMail", "userPhone"}) {
                data.addProperty(k, Store.s(u, k));
            }
            return StubServer.ok(data);
        });
        // FeedBackActivity: {userToken ("" when logged out), content, appId}
        s.route("/feedback/add", r -> {
            if (r.str("content").trim().isEmpty()) {
                return StubServer.fail(BAD_PARAM, "反馈内容不能为空");
            }
            JsonObject u = s.store.userByToken(r.str("userToken"));
            JsonObject f = new JsonObject();
            f.addProperty("pkid", s.store.newId());
            f.addProperty("userId", u == null ? "" : Store.s(u, "pkid"));
            f.addProperty("appId", r.str("appId"));
            f.addProperty("content", r.str("content").trim());
            f.addProperty("createTime", LoginApi.now());
            s.store.list("feedback").add(f);
            return StubServer.ok("");
        });
        // {appId, userToken} → {messRemind, shakeRemind, voiceRemind}, all on until the user changes one
        s.route("/user/getSetting", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonObject set = setting(u, r.str("appId"));
            JsonObject data = new JsonObject();
            for (String k : new String[]{"messRemind", "shakeRemind", "voiceRemind"}) {
                data.addProperty(k, set.get(k).getAsInt());
            }
            return StubServer.ok(data);
        });
        // {appId, userToken, temp: voice|shake|mess, status: 1 on | 2 off}
        s.route("/user/doModifyUserSetting", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            int status = r.num("status", 0);
            String temp = r.str("temp");
            if (status != 1 && status != 2 || !temp.equals("voice") && !temp.equals("shake") && !temp.equals("mess")) {
                return StubServer.fail(BAD_PARAM, "参数错误");
            }
            setting(u, r.str("appId")).addProperty(temp + "Remind", status);
            return StubServer.ok("");
        });
        // GET ?id (the app's appId, or its pkid) → {appId, appName, qrCode}
        s.route("/app/info", r -> {
            JsonObject app = s.store.find("apps", "appId", r.str("id"));
            if (app == null) {
                app = s.store.find("apps", "pkid", r.str("id"));
            }
            if (app == null) {
                return StubServer.fail(NOT_FOUND, "应用不存在");
            }
            JsonObject data = new JsonObject();
            for (String k : new String[]{"appId", "appName", "qrCode"}) {
                data.addProperty(k, Store.s(app, k));
            }
            return StubServer.ok(data);
        });
        // each app's qrCode image (ScanQRcodeActivity): a QR code of the app's link
        for (JsonElement e : s.store.list("apps")) {
            String link = Store.s(e.getAsJsonObject(), "link");
            s.route(StartApi.imagePath(Store.s(e.getAsJsonObject(), "qrCode")), r -> new StubServer.Raw(qrPng(link), "image/png"));
        }
        // AboutActivity's version page: ?appId&appType → the versions of the app, newest first, as HTML
        s.route("/web/csb/about/versiondes.html", r -> {
            List<JsonObject> all = s.store.where("versions", "appId", r.str("appId"));
            all.removeIf(v -> !r.str("appType").isEmpty() && !Store.s(v, "type").equals(r.str("appType")));
            all.sort(Comparator.comparingInt((JsonObject v) -> v.get("apkVersion").getAsInt()).reversed());
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>更新历史</title></head><body>");
            for (JsonObject v : all) {
                html.append("<h3>V").append(esc(Store.s(v, "apkViewVersion"))).append(" <small>")
                        .append(esc(Store.s(v, "createTime"))).append("</small></h3><p>")
                        .append(esc(Store.s(v, "updateContent"))).append("</p>");
            }
            html.append(all.isEmpty() ? "<p>暂无版本信息</p>" : "").append("</body></html>");
            return new StubServer.Raw(html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    /** The user's alert settings in an app, made (all on) at first use. */
    private JsonObject setting(JsonObject u, String appId) {
        for (JsonObject o : s.store.where("userSettings", "userId", Store.s(u, "pkid"))) {
            if (Store.s(o, "appId").equals(appId)) {
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", Store.s(u, "pkid"));
        o.addProperty("appId", appId);
        o.addProperty("messRemind", 1);
        o.addProperty("shakeRemind", 1);
        o.addProperty("voiceRemind", 1);
        s.store.list("userSettings").add(o);
        return o;
    }

    /** A refusal that also carries errMsg, which IndividualCenterActivity shows. */
    private static String failMsg(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("errMsg", message);
        return o.toString();
    }

    /** A PNG of the QR code of the text, black on white. */
    private static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
