/*
 * Backend stand-in: location pickers, push, token expiry, the older home page.
 * - The map web API the location pickers call (BLSlocationActivity, LocationActivity): reverse geocoding
 *   with the nearby places (ws/geocoder/v1, get_poi=1, paged by poi_options) and keyword suggestions
 *   (ws/place/v1/suggestion) over the places of seed-places.json ("places": {id, title, address, province,
 *   city, category, lat, lng}), with real distances (haversine, metres) and keyword filtering.
 * - The older home page (HomePageActivitieFragment) on the AES host: its news list from the seeded "news"
 *   (the old newsType numbers are the typeIds of "oldNewsTypes", the region the city of the regionCode),
 *   a news detail (counts a view), the adverts (the region's banners of "homeConfig"), the user's cars for
 *   the violation lookup ("cars") and the beauty elections ("elects"). The weather is HomeApi's, the notice
 *   count MeApi's, the token check LoginApi's.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PlacesApi {
    static final int MAP_BAD_PARAM = 310;
    static final int NOT_FOUND = 10001;
    static final int BAD_TOKEN = 10050;
    static final int NO_CAR = 40086;
    static final int NEWS_PAGE_SIZE = 10;
    private final StubServer s;

    PlacesApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-places.json");
        // ?location=lat,lng&get_poi=1&poi_options=radius=500;page_size=20;page_index=1 →
        // {status 0, result{location, address, ad_info{city}, poi_count (all in the radius), pois[] of the page, nearest first}}
        s.route("/ws/geocoder/v1", r -> {
            double[] at = latLng(r.str("location"));
            if (at == null) {
                return mapFail("请求参数信息有误");
            }
            Map<String, String> opts = options(r.str("poi_options"));
            int radius = num(opts.get("radius"), 1000);
            int pageSize = Math.max(1, num(opts.get("page_size"), 10));
            int pageIndex = Math.max(1, num(opts.get("page_index"), 1));
            List<JsonObject> near = new ArrayList<>();
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject p : s.store.where("places", "id", null)) {
                double d = distance(at, p);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
                if (d <= radius) {
                    JsonObject o = place(p);
                    o.addProperty("_distance", Math.round(d * 10) / 10.0);
                    near.add(o);
                }
            }
            near.sort(Comparator.comparingDouble((JsonObject o) -> o.get("_distance").getAsDouble()));
            JsonObject result = new JsonObject();
            result.add("location", location(at[0], at[1]));
            result.addProperty("address", nearest == null ? "" : Store.s(nearest, "address"));
            JsonObject adInfo = new JsonObject();
            adInfo.addProperty("province", nearest == null ? "" : Store.s(nearest, "province"));
            adInfo.addProperty("city", nearest == null ? "" : Store.s(nearest, "city"));
            result.add("ad_info", adInfo);
            if ("1".equals(r.str("get_poi"))) {
                JsonArray pois = new JsonArray();
                for (JsonObject o : Store.page(near, (pageIndex - 1) * pageSize, pageSize)) {
                    pois.add(o);
                }
                result.addProperty("poi_count", near.size());
                result.add("pois", pois);
            }
            return mapOk("result", result);
        });
        // ?region=<city>&keyword=<text>: places of the city (any city when region is empty or "null") whose
        // title or address holds the keyword, title matches first, at most page_size (10)
        s.route("/ws/place/v1/suggestion", r -> {
            String keyword = r.str("keyword").trim().toLowerCase();
            if (keyword.isEmpty()) {
                return mapFail("keyword参数错误");
            }
            String region = r.str("region").trim();
            boolean anyCity = region.isEmpty() || region.equals("null");
            List<JsonObject> byTitle = new ArrayList<>();
            List<JsonObject> byAddress = new ArrayList<>();
            for (JsonObject p : s.store.where("places", "id", null)) {
                String city = Store.s(p, "city");
                if (!anyCity && !city.equals(region) && !city.equals(region + "市")) {
                    continue;
                }
                if (Store.s(p, "title").toLowerCase().contains(keyword)) {
                    byTitle.add(p);
                } else if (Store.s(p, "address").toLowerCase().contains(keyword)) {
                    byAddress.add(p);
                }
            }
            byTitle.addAll(byAddress);
            JsonArray data = new JsonArray();
            for (JsonObject p : Store.page(byTitle, 0, Math.max(1, r.num("page_size", 10)))) {
                data.add(place(p));
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("message", "query ok");
            o.addProperty("count", byTitle.size());
            o.add("data", data);
            return o.toString();
        });

        // the older home page's news: AES {regionCode, newsType, pageIndex, appId} → AES [NewsListBean], newest first
        s.route("/web/appnews/getnewslist", r -> {
            JsonObject city = s.store.find("cities", "regionCode", r.str("regionCode"));
            JsonObject type = s.store.find("oldNewsTypes", "newsType", r.str("newsType"));
            if (city == null || type == null) {
                return StubServer.aesFail(NOT_FOUND, "暂无该栏目的新闻");
            }
            List<JsonObject> all = s.store.where("news", "typeId", Store.s(type, "typeId"));
            all.removeIf(n -> !Store.s(n, "regionId").equals(Store.s(city, "pkid")));
            all.sort(Comparator.comparing((JsonObject n) -> Store.s(n, "createTime")).reversed());
            int page = Math.max(1, r.num("pageIndex", 1));
            JsonArray out = new JsonArray();
            for (JsonObject n : Store.page(all, (page - 1) * NEWS_PAGE_SIZE, NEWS_PAGE_SIZE)) {
                out.add(oldNews(n));
            }
            return StubServer.aesOk(out);
        });
        // plain {regionCode, newsId, appId}: one more view of the item → AES NewsListBean
        s.route("/web/appnews/getnewsDetail", r -> {
            JsonObject n = s.store.find("news", "pkid", r.str("newsId"));
            if (n == null) {
                return StubServer.aesFail(NOT_FOUND, "新闻不存在");
            }
            n.addProperty("viewNum", (n.has("viewNum") ? n.get("viewNum").getAsInt() : 0) + 1);
            return StubServer.aesOk(oldNews(n));
        });
        // AES {appId (the city app's)} → AES [{advertLogo, advertTitle, advertUrl}]: the banners of its region
        s.route("/web/advert/getAdvertList", r -> {
            JsonObject city = s.store.find("cities", "appId", r.str("appId"));
            JsonArray out = new JsonArray();
            if (city != null) {
                List<JsonObject> banners = s.store.where("homeConfig", "regionId", Store.s(city, "pkid"));
                banners.removeIf(c -> c.get("type").getAsInt() != 2 || !Store.s(c, "appId").equals(Store.s(city, "appPkid")));
                banners.sort(Comparator.comparingInt((JsonObject c) -> c.get("sortNo").getAsInt()));
                for (JsonObject c : banners) {
                    JsonObject o = new JsonObject();
                    o.addProperty("advertLogo", Store.s(c, "imgSrc"));
                    o.addProperty("advertTitle", Store.s(c, "name"));
                    o.addProperty("advertUrl", Store.s(c, "link"));
                    out.add(o);
                }
            }
            return StubServer.aesOk(out);
        });
        // plain {userToken, carNo, engineNo, classNo}: a named car is registered to the user; → AES the user's
        // cars, or 40086 while the user has none (the app then opens the page to add one)
        s.route("/web/query/wzCars", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.aesFail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            String userId = Store.s(u, "pkid");
            if (!r.str("carNo").isEmpty()) {
                JsonObject car = new JsonObject();
                car.addProperty("userId", userId);
                for (String k : new String[]{"carNo", "engineNo", "classNo"}) {
                    car.addProperty(k, r.str(k));
                }
                s.store.list("cars").add(car);
            }
            List<JsonObject> cars = s.store.where("cars", "userId", userId);
            if (cars.isEmpty()) {
                return StubServer.aesFail(NO_CAR, "您还没有添加车辆");
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : cars) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"carNo", "engineNo", "classNo"}) {
                    o.addProperty(k, Store.s(c, k));
                }
                out.add(o);
            }
            return StubServer.aesOk(out);
        });
        // plain {regionCode, appId, userToken} → errCode 0, raw data{curElect, pastElects[]} of the region, newest first
        s.route("/elect/getList", r -> {
            if (s.store.userByToken(r.str("userToken")) == null) {
                return StubServer.aesFail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            List<JsonObject> all = s.store.where("elects", "regionCode", r.str("regionCode"));
            all.sort(Comparator.comparing((JsonObject e) -> Store.s(e, "startTime")).reversed());
            JsonObject data = new JsonObject();
            JsonArray past = new JsonArray();
            for (JsonObject e : all) {
                JsonObject o = new JsonObject();
                o.addProperty("pkid", Store.s(e, "pkid"));
                o.addProperty("title", Store.s(e, "title"));
                o.addProperty("startTime", Store.s(e, "startTime"));
                if (Store.s(e, "status").equals("current")) {
                    data.add("curElect", o);
                } else {
                    past.add(o);
                }
            }
            data.add("pastElects", past);
            JsonObject o = new JsonObject();
            o.addProperty("errCode", 0);
            o.add("data", data);
            return o.toString();
        });
    }

    /** NewsListBean's keys, from a seeded news record. */
    private static JsonObject oldNews(JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("pkid", Store.s(n, "pkid"));
        o.addProperty("main_title", Store.s(n, "newsTitle"));
        o.addProperty("mini_title", Store.s(n, "subTitle"));
        o.addProperty("logo", Store.s(n, "newsLogo"));
        o.addProperty("url", Store.s(n, "newsUrl"));
        o.addProperty("level", Store.s(n, "newsLevelId"));
        o.addProperty("view_num", Store.s(n, "viewNum"));
        o.addProperty("create_time", Store.s(n, "createTime"));
        return o;
    }

    /** A place as the map API answers it. */
    private static JsonObject place(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title", "address", "province", "city", "category"}) {
            o.addProperty(k, Store.s(p, k));
        }
        o.add("location", location(p.get("lat").getAsDouble(), p.get("lng").getAsDouble()));
        return o;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static String mapOk(String key, JsonObject value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("message", "query ok");
        o.add(key, value);
        return o.toString();
    }

    private static String mapFail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", MAP_BAD_PARAM);
        o.addProperty("message", message);
        return o.toString();
    }

    /** "lat,lng" → {lat, lng}, or null when it is not two numbers in range. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "radius=500;page_size=20;page_index=1" → its pairs. */
    private static Map<String, String> options(String text) {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return out;
    }

    private static int num(String text, int dflt) {
        try {
            return text == null ? dflt : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Great-circle distance in metres between a point and a place. */
    static double distance(double[] at, JsonObject p) {
        double lat1 = Math.toRadians(at[0]);
        double lat2 = Math.toRadians(p.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(p.get("lng").getAsDouble() - at[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
