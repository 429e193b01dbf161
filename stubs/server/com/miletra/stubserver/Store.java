/*
 * The backend stand-in's store: named lists of JSON records held in memory, seeded at start from
 * seed.json (cities, users, news, home-page config, adverts, shake events, …). Endpoints read and
 * change it under the server's lock.
 */
package com.miletra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Consumer;

public class Store {
    public static final Gson GSON = new Gson();
    public final Random random = new Random();
    private final JsonObject data;
    /** Short-lived state that is not a record: SMS codes by phone, and when they were sent. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, Long> smsSentAt = new HashMap<>();
    private int nextId = 1000;

    public Store(JsonObject data) {
        this.data = data;
    }

    public static Store seeded() {
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not readable", e);
        }
    }

    /** Adds the lists of another seed file (one per area of the app) to the store; records of a list it has already join it. */
    public void seed(String resource) {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            JsonObject more = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                if (data.has(e.getKey()) && e.getValue().isJsonArray()) {
                    list(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    data.add(e.getKey(), e.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(resource + " not readable", e);
        }
    }

    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject obj(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The first record of the list whose key holds the value, or null. */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value == null || (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value))) {
                out.add(o);
            }
        }
        return out;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The user a token was issued to, or null. */
    public JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find("users", "userToken", token);
    }

    public static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Hands every string value held in the store, at any depth, to the consumer (e.g. the URLs of the seed). */
    public void eachString(Consumer<String> c) {
        eachString(data, c);
    }

    private static void eachString(JsonElement e, Consumer<String> c) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                eachString(m.getValue(), c);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                eachString(x, c);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            c.accept(e.getAsString());
        }
    }

    /** Records offset..offset+limit of a list (a page). */
    public static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, all.size()));
        return all.subList(from, Math.min(all.size(), from + Math.max(0, limit)));
    }
}
