/*
 * Backend stand-in: scan, shake, services, web pages, hotlines. The yellow pages (AppointmentActivity)
 * are the seeded list "yellowPages" per regionCode; the titles of the content pages that
 * IntoDaliHtmlActivity shares are the list "intoDaliPages" by url. The shake events are served by CoreApi,
 * feedback by MeApi.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Comparator;
import java.util.List;

class ServicesApi {
    static final int NO_PAGE = 40001;
    private final StubServer s;

    ServicesApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-services.json");
        // AppointmentActivity: AES {regionCode} → AES [{deptName, phone}] of the region, in sortNo order
        s.route("/web/gov/getYellowPage", r -> {
            List<JsonObject> all = s.store.where("yellowPages", "regionCode", r.str("regionCode"));
            all.sort(Comparator.comparingInt((JsonObject o) -> o.get("sortNo").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject o : all) {
                JsonObject e = new JsonObject();
                e.addProperty("deptName", Store.s(o, "deptName"));
                e.addProperty("phone", Store.s(o, "phone"));
                out.add(e);
            }
            return StubServer.aesOk(out);
        });
        // IntoDaliHtmlActivity: plain {regionCode, appId, userToken, url (URL-encoded)} → errCode 0, raw data{mainTitle}
        s.route("/intoDali/getTitle", r -> {
            String url = URLDecoder.decode(r.str("url"), "UTF-8");
            JsonObject page = s.store.find("intoDaliPages", "url", url);
            if (page == null) {
                return StubServer.aesFail(NO_PAGE, "页面不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("mainTitle", Store.s(page, "mainTitle"));
            JsonObject o = new JsonObject();
            o.addProperty("errCode", 0);
            o.add("data", data);
            return o.toString();
        });
    }
}
