/*
 * Backend stand-in: business and culture activities (ActivitiesMainActivity's two lists, also the
 * city circle's second tab). The seeded list "activities" (seed-activities.json) holds both types,
 * activityType "2" business and "1" culture, per city; each list shows its city's activities of
 * one type, newest first, a page at a time, with the GanjiBean keys.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class ActivitiesApi {
    /** Activities a page when the caller sends no page size (the business list never does). */
    static final int PAGE = 5;
    static final int NO_ACTIVITIES = 1;
    private final StubServer s;

    ActivitiesApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-activities.json");
        // BusinessActivitiesFragment, AES body {regionCode, activityType, pageIndex (from 1), appId}:
        // {"flag":0,"data":[…]} (a page past the last one is []); a city with no activities of the
        // type at all is flag 1, which the list shows as "暂无活动列表"
        s.route("/web/appactivity/getActivityList", r -> {
            List<JsonObject> all = activities("regionCode", r.str("regionCode"), r.str("activityType"));
            if (all.isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("flag", NO_ACTIVITIES);
                o.addProperty("msg", "暂无活动");
                return o.toString();
            }
            int page = Math.max(1, r.num("pageIndex", 1));
            return StubServer.flagOk(rows(Store.page(all, (page - 1) * PAGE, PAGE)));
        });
        // CultureActivitiesFragment, form field param {regionId, activityType, offset, limit}: offset is
        // the page number, from 1; data = the page, [] past the last one
        s.route("/ganji/getGanjiList", r -> {
            List<JsonObject> all = activities("regionId", r.str("regionId"), r.str("activityType"));
            int limit = Math.max(1, r.num("limit", PAGE));
            int page = Math.max(1, r.num("offset", 1));
            return StubServer.ok(rows(Store.page(all, (page - 1) * limit, limit)));
        });
    }

    /** The city's activities of one type, newest first. */
    private List<JsonObject> activities(String cityKey, String city, String type) {
        List<JsonObject> all = s.store.where("activities", "activityType", type);
        all.removeIf(a -> !Store.s(a, cityKey).equals(city));
        all.sort(Comparator.comparingLong((JsonObject a) -> a.get("createTime").getAsLong()).reversed());
        return all;
    }

    /** GanjiBean's keys. */
    private static JsonArray rows(List<JsonObject> page) {
        JsonArray out = new JsonArray();
        for (JsonObject a : page) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"pkid", "actTitle", "actLogo", "url", "detailAddress", "actSponsor"}) {
                o.addProperty(k, Store.s(a, k));
            }
            for (String k : new String[]{"startTime", "endTime", "createTime"}) {
                o.addProperty(k, a.get(k).getAsLong());
            }
            o.addProperty("isEnable", a.get("isEnable").getAsInt());
            out.add(o);
        }
        return out;
    }
}
