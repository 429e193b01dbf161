/*
 * Backend stand-in: the home tab's news, weather and versions (HomePageNewsModel, AffairsNewsActivity,
 * HomeNewsActivity, HomeWeatherModel, HomeVersionModel, AboutActivity). News are the seeded list "news"
 * (typeId as CommonConstant.NEWSTYPE: 1 home news, 2 government news), newest first; weather is the
 * list "weather" per city name; versions the list "versions" per app id, whose apkUrl files are served
 * here as bytes (a small zip standing in for the package).
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class HomeApi {
    static final int NOT_FOUND = 10001;
    static final int NO_WEATHER = 40001;
    private final StubServer s;

    HomeApi(StubServer s) {
        this.s = s;
    }

    void register() {
        // GET ?typeId&regionId&offset&limit: offset is the page number, from 1 (HomePageFragment.mPage,
        // AffairsNewsActivity.mPage). data = [AffairsNewsBean{rows}], or [] past the last page, which the
        // callers take as "no more" (HomePageNewsModel) or the empty view (AffairsNewsActivity)
        s.route("/news/manage/list", r -> {
            List<JsonObject> all = s.store.where("news", "typeId", r.str("typeId"));
            all.removeIf(n -> !Store.s(n, "regionId").equals(r.str("regionId")));
            all.sort(Comparator.comparing((JsonObject n) -> Store.s(n, "createTime")).reversed());
            int limit = Math.max(1, r.num("limit", 10));
            int page = Math.max(1, r.num("offset", 1));
            List<JsonObject> rows = Store.page(all, (page - 1) * limit, limit);
            JsonArray data = new JsonArray();
            if (!rows.isEmpty()) {
                JsonArray out = new JsonArray();
                for (JsonObject n : rows) {
                    out.add(row(n));
                }
                JsonObject bean = new JsonObject();
                bean.add("rows", out);
                bean.addProperty("total", all.size());
                data.add(bean);
            }
            return StubServer.ok(data);
        });
        // GET ?pkid: one more view of the item
        s.route("/news/manage/addViewNum", r -> {
            JsonObject n = s.store.find("news", "pkid", r.str("pkid"));
            if (n == null) {
                return StubServer.fail(NOT_FOUND, "新闻不存在");
            }
            int views = n.has("viewNum") ? n.get("viewNum").getAsInt() + 1 : 1;
            n.addProperty("viewNum", views);
            return StubServer.ok(views);
        });
        // the AES host: "/web" + CommonConstant.URL.URL_WEATHER_QUERY, {cityName} → realtime.weather{temperature, img}
        s.route("/web/query/weather", r -> {
            JsonObject w = s.store.find("weather", "cityName", r.str("cityName"));
            if (w == null) {
                // the older home page and LocalMessageReceiveState name the city without 市 (大理)
                w = s.store.find("weather", "cityName", r.str("cityName") + "市");
            }
            if (w == null) {
                return StubServer.aesFail(NO_WEATHER, "暂无该城市的天气");
            }
            JsonObject weather = new JsonObject();
            weather.addProperty("temperature", Store.s(w, "temperature"));
            weather.addProperty("img", Store.s(w, "img"));
            weather.addProperty("info", Store.s(w, "info"));
            JsonObject realtime = new JsonObject();
            realtime.addProperty("city_name", Store.s(w, "cityName"));
            realtime.add("weather", weather);
            JsonObject data = new JsonObject();
            data.add("realtime", realtime);
            return StubServer.aesOk(data);
        });
        // GET ?id&type: the update history, newest first, [{apkVersion, apkViewVersion, updateContent, createTime}].
        // HomeVersionModel tells this answer from app/latest's by the text "apkLowestVersion", so it must not hold it
        s.route("/app/history", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject v : versions(r.str("id"), r.str("type"))) {
                JsonObject o = new JsonObject();
                o.addProperty("apkVersion", v.get("apkVersion").getAsInt());
                o.addProperty("apkViewVersion", Store.s(v, "apkViewVersion"));
                o.addProperty("updateContent", Store.s(v, "updateContent"));
                o.addProperty("createTime", Store.s(v, "createTime"));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        // GET ?id: the newest version {apkVersion, apkViewVersion, apkLowestVersion, apkUrl}, or empty data
        s.route("/app/latest", r -> {
            List<JsonObject> all = versions(r.str("id"), "");
            if (all.isEmpty()) {
                return StubServer.ok("");
            }
            JsonObject v = all.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("apkVersion", v.get("apkVersion").getAsInt());
            o.addProperty("apkViewVersion", Store.s(v, "apkViewVersion"));
            o.addProperty("apkLowestVersion", v.get("apkLowestVersion").getAsInt());
            o.addProperty("apkUrl", Store.s(v, "apkUrl"));
            return StubServer.ok(o);
        });
        // the package files the versions name
        for (JsonObject v : s.store.where("versions", "apkUrl", null)) {
            String url = Store.s(v, "apkUrl");
            if (!url.isEmpty()) {
                final byte[] apk = apk(v);
                s.route(URI.create(url).getRawPath().replaceAll("/{2,}", "/"),
                        r -> new StubServer.Raw(apk, "application/vnd.android.package-archive"));
            }
        }
    }

    /** AffairsNewsBean.RowsBean's keys. */
    private static JsonObject row(JsonObject n) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"pkid", "newsTitle", "subTitle", "newsLogo", "newsUrl", "newsLevelId", "viewNum", "createTime"}) {
            o.addProperty(k, Store.s(n, k));
        }
        return o;
    }

    /** The versions of an app (and of a type, when given), highest apkVersion first. */
    private List<JsonObject> versions(String appId, String type) {
        List<JsonObject> all = s.store.where("versions", "appId", appId);
        if (!type.isEmpty()) {
            all.removeIf(v -> !Store.s(v, "type").equals(type));
        }
        all.sort(Comparator.comparingInt((JsonObject v) -> v.get("apkVersion").getAsInt()).reversed());
        return all;
    }

    /** A small zip standing in for the version's package: one entry naming the version. */
    private static byte[] apk(JsonObject v) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bos)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("apkVersion=" + Store.s(v, "apkVersion") + "\napkViewVersion=" + Store.s(v, "apkViewVersion")
                        + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
