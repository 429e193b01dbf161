/*
 * Backend stand-in: what the app asks at start-up and when a city is chosen (HomePageActivity,
 * CityDataModel/SelectCityNet, HomePageConfigModel, HomePagePresenter). The home-page config is the
 * seeded list "homeConfig": items of an app (appId = Config.PKID) and a region, of type 2 banner,
 * 3 header button, 4 grid item or 5 start advert. Every seeded http image URL (.png/.jpg/.gif) is
 * served as a small PNG of one colour, made here, so Glide, AdBanner and the advert download get an image.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class StartApi {
    private final StubServer s;

    StartApi(StubServer s) {
        this.s = s;
    }

    void register() {
        // SelectCityNet.queryCityList: the form field param is the app id itself (Config.PKID), not JSON
        s.route("/city/queryCityList", r -> {
            String appId = formParam(r.body);
            JsonArray out = new JsonArray();
            for (JsonObject c : cities(appId)) {
                JsonObject o = new JsonObject();
                o.addProperty("pkid", Store.s(c, "pkid"));
                o.addProperty("regionName", Store.s(c, "regionName"));
                out.add(o);
            }
            return StubServer.ok(out);
        });
        // sendSelectCity (after login) and sendSwitchCity (home, by location): {userToken, regionId, appId};
        // SwitchCityModel.sendCityToServiceByLogin posts {userToken, appId, regionCode} to the same user/switchCity
        s.route("/user/selectCity", this::setCity);
        s.route("/user/switchCity", this::setCity);
        // HomePageConfigModel.getConfig: {appId, regionId}; with no regionId yet, the app's first city
        s.route("/app/homepage/config", r -> {
            String appId = r.str("appId");
            String regionId = r.str("regionId");
            if (regionId.isEmpty()) {
                List<JsonObject> all = cities(appId);
                regionId = all.isEmpty() ? "" : Store.s(all.get(0), "pkid");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : s.store.where("homeConfig", "appId", appId)) {
                if (Store.s(c, "regionId").equals(regionId)) {
                    items.add(c);
                }
            }
            items.sort(Comparator.comparingInt((JsonObject c) -> c.get("type").getAsInt())
                    .thenComparingInt(c -> c.get("sortNo").getAsInt()));
            JsonArray out = new JsonArray();
            for (JsonObject c : items) {
                out.add(configBean(c));
            }
            return StubServer.ok(out);
        });
        // HomePageActivity.getAdvertFromConfig: {appId} → the app's newest start advert (type 5) as one
        // ConfigBean, or an empty data when none is configured (the app then routes without it)
        s.route("/app/homepage/ad", r -> {
            JsonObject newest = null;
            for (JsonObject c : s.store.where("homeConfig", "appId", r.str("appId"))) {
                if (c.get("type").getAsInt() == 5
                        && (newest == null || c.get("modifyTime").getAsLong() > newest.get("modifyTime").getAsLong())) {
                    newest = c;
                }
            }
            return StubServer.ok(newest == null ? "" : configBean(newest));
        });
    }

    /** Stores the chosen region for the token's user; answers the city (callers read only code). */
    private Object setCity(StubServer.Req r) {
        JsonObject u = s.store.userByToken(r.str("userToken"));
        if (u == null) {
            return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
        }
        JsonObject city = r.str("regionId").isEmpty()
                ? s.store.find("cities", "regionCode", r.str("regionCode"))
                : s.store.find("cities", "pkid", r.str("regionId"));
        if (city == null) {
            return StubServer.fail(LoginApi.BAD_PARAM, "城市不存在");
        }
        u.addProperty("regionId", Store.s(city, "pkid"));
        JsonObject o = new JsonObject();
        o.addProperty("pkid", Store.s(city, "pkid"));
        o.addProperty("regionName", Store.s(city, "regionName"));
        return StubServer.ok(o);
    }

    /** The cities (regions) an app serves, in seed order; all cities when the app id is not given. */
    private List<JsonObject> cities(String appId) {
        return s.store.where("cities", "appPkid", appId.isEmpty() ? null : appId);
    }

    /** ConfigBean's keys: name, imgSrc, link, type, sortNo, modifyTime. */
    private static JsonObject configBean(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("name", Store.s(c, "name"));
        o.addProperty("imgSrc", Store.s(c, "imgSrc"));
        o.addProperty("link", Store.s(c, "link"));
        o.addProperty("type", c.get("type").getAsInt());
        o.addProperty("sortNo", c.get("sortNo").getAsInt());
        o.addProperty("modifyTime", c.get("modifyTime").getAsLong());
        return o;
    }

    /** The value of the form field param of a Retrofit form body, "" when absent. */
    static String formParam(String body) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.startsWith("param=")) {
                return URLDecoder.decode(pair.substring(6), "UTF-8").trim();
            }
        }
        return "";
    }

    /** Serves a plain picture for an image URL that the store names anywhere, else null. */
    static StubServer.Handler imageRoute(Store st, String path) {
        boolean[] named = {false};
        st.eachString(v -> named[0] |= path.equals(imagePath(v)));
        if (!named[0]) {
            return null;
        }
        final byte[] png = png(48, 48, 0x404040 | (path.hashCode() & 0xbfbfbf));
        return r -> new StubServer.Raw(png, "image/png");
    }

    /** The path of an http image URL, or null for any other value. */
    static String imagePath(String v) {
        if (!v.startsWith("http://") && !v.startsWith("https://")) {
            return null;
        }
        try {
            String path = new URI(v).getRawPath();
            String lower = path == null ? "" : path.toLowerCase();
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                return path.replaceAll("/{2,}", "/");
            }
        } catch (Exception e) {
            // not a URL: no image
        }
        return null;
    }

    /** A w×h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16 & 0xff);
                        z.write(rgb >> 8 & 0xff);
                        z.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(header);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
