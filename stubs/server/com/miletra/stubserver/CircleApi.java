/*
 * Backend stand-in: city circle posts, likes, comments and replies (ScoopsFragment, MyListAdapter,
 * AddInteractionActivity, InteractionDetailActivity(2), CommentDetailActivity(2), MySponsoredFragment).
 * Posts are the list "posts" (seeded from seed-circle.json), likes the list "supports" {interactId, userId},
 * comments the list "comments" {commId, subjectType, subjectId, commUserId, commUserNick, commUserHeadPic,
 * commContent, commTime, replyData:[{replyId, replyUserId, replyUserNick, beReplyUserNick, replyContent, pId}]}
 * for any subjectType (1 news, 2 posts). A comment on someone's post, or a reply to someone's comment,
 * adds one to that user's notice count in the list "notices" {userId, moduleId, moduleName, num}.
 * Pictures of a new post arrive as Base64 JPEGs; they are kept here and served at their pic_path URLs.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

class CircleApi {
    static final int NOT_FOUND = 10001;
    static final int NOT_OWNER = 10003;
    static final int EMPTY = 10005;
    static final int PAGE_SIZE = 10;
    /** NoticeAdapter's module id for "你有新的圈子评论消息". */
    static final String CIRCLE_NOTICE_MODULE = "4242FEBFDEBFC3C97079B0F8A00AA216";
    static final String PIC_URL = "http://img.example/circle/";
    private final StubServer s;

    CircleApi(StubServer s) {
        this.s = s;
    }

    void register() {
        // the news comments (subjectType 1) are seeded by NewsApi under the same list name: seed() appends to it
        s.store.seed("/seed-circle.json");
        // ScoopsFragment: {pageIndex, regionId, userToken|""} → InteractionBean[] of the region, pinned (置顶) first, then newest
        s.route("/appinter/getInteractList", r -> {
            List<JsonObject> all = s.store.where("posts", "regionId", r.str("regionId"));
            all.sort(Comparator.comparing((JsonObject p) -> !Store.s(p, "levelname").equals("置顶"))
                    .thenComparing(Comparator.comparingLong((JsonObject p) -> p.get("create_time").getAsLong()).reversed()));
            return StubServer.ok(rows(all, r.num("pageIndex", 1), s.store.userByToken(r.str("userToken"))));
        });
        // MySponsoredFragment: {pageIndex, userToken, regionId} → the user's own posts, newest first
        s.route("/appinter/getMyinteractList", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            List<JsonObject> mine = s.store.where("posts", "createId", Store.s(u, "pkid"));
            mine.removeIf(p -> !Store.s(p, "regionId").equals(r.str("regionId")));
            mine.sort(Comparator.comparingLong((JsonObject p) -> p.get("create_time").getAsLong()).reversed());
            return StubServer.ok(rows(mine, r.num("pageIndex", 1), u));
        });
        // like or take the like back: {userToken, interactId} → {support_flag, support_num}
        s.route("/appinter/interactSupport", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonObject post = s.store.find("posts", "pkid", r.str("interactId"));
            if (post == null) {
                return StubServer.fail(NOT_FOUND, "该圈子不存在");
            }
            JsonObject like = support(post, u);
            if (like == null) {
                like = new JsonObject();
                like.addProperty("interactId", Store.s(post, "pkid"));
                like.addProperty("userId", Store.s(u, "pkid"));
                s.store.list("supports").add(like);
            } else {
                s.store.list("supports").remove(like);
            }
            JsonObject o = new JsonObject();
            o.addProperty("support_flag", support(post, u) == null ? "0" : "1");
            o.addProperty("support_num", String.valueOf(s.store.where("supports", "interactId", Store.s(post, "pkid")).size()));
            return StubServer.ok(o);
        });
        // AddInteractionActivity: {userToken, content, regionId, appId, picList:[Base64 JPEG]} → the new row
        s.route("/appinter/addInteract", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonArray pics = r.json.has("picList") && r.json.get("picList").isJsonArray()
                    ? r.json.getAsJsonArray("picList") : new JsonArray();
            if (r.str("content").trim().isEmpty() && pics.size() == 0) {
                return StubServer.fail(EMPTY, "内容不能为空");
            }
            JsonObject post = new JsonObject();
            post.addProperty("pkid", s.store.newId());
            post.addProperty("regionId", r.str("regionId"));
            post.addProperty("appId", r.str("appId"));
            post.addProperty("createId", Store.s(u, "pkid"));
            post.addProperty("createname", Store.s(u, "nickName"));
            post.addProperty("head_pic", Store.s(u, "headImg"));
            post.addProperty("content", r.str("content"));
            post.addProperty("interact_location", "");
            post.addProperty("levelname", "普通");
            post.addProperty("interact_level", 0);
            post.addProperty("create_time", System.currentTimeMillis());
            JsonArray paths = new JsonArray();
            for (JsonElement p : pics) {
                final byte[] jpeg = Base64.getDecoder().decode(p.getAsString());
                String name = Store.s(post, "pkid") + "_" + paths.size() + ".jpg";
                s.route("/circle/" + name, q -> new StubServer.Raw(jpeg, "image/jpeg"));
                paths.add(PIC_URL + name);
            }
            post.add("pic_path", paths);
            s.store.list("posts").add(post);
            return StubServer.ok(row(post, u));
        });
        // InteractionDetailActivity2: {interactId, userToken} → the post with picList:[{pic_path}]
        s.route("/appinter/getInteractDetail", r -> {
            JsonObject post = s.store.find("posts", "pkid", r.str("interactId"));
            if (post == null) {
                return StubServer.fail(NOT_FOUND, "该圈子不存在");
            }
            JsonObject u = s.store.userByToken(r.str("userToken"));
            JsonObject o = new JsonObject();
            o.addProperty("pkid", Store.s(post, "pkid"));
            o.addProperty("content", Store.s(post, "content"));
            o.addProperty("interact_location", Store.s(post, "interact_location"));
            o.addProperty("create_name", Store.s(post, "createname"));
            o.addProperty("create_head_pic", Store.s(post, "head_pic"));
            o.addProperty("create_time", day(post.get("create_time").getAsLong()));
            o.addProperty("interact_level", Store.s(post, "levelname"));
            o.addProperty("support_num", String.valueOf(s.store.where("supports", "interactId", Store.s(post, "pkid")).size()));
            o.addProperty("support_flag", u != null && support(post, u) != null ? "1" : "0");
            o.addProperty("comment_num", String.valueOf(commentCount("2", Store.s(post, "pkid"))));
            JsonArray picList = new JsonArray();
            for (JsonElement p : post.getAsJsonArray("pic_path")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("pic_path", p.getAsString());
                picList.add(pic);
            }
            o.add("picList", picList);
            return StubServer.ok(o);
        });
        // MySponsoredFragment's long press: {userToken, interactId}; only the author may delete
        s.route("/appinter/deleteMyInteract", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonObject post = s.store.find("posts", "pkid", r.str("interactId"));
            if (post == null) {
                return StubServer.fail(NOT_FOUND, "该圈子不存在");
            }
            if (!Store.s(post, "createId").equals(Store.s(u, "pkid"))) {
                return StubServer.fail(NOT_OWNER, "只能删除自己发布的圈子");
            }
            s.store.list("posts").remove(post);
            removeAll("supports", "interactId", Store.s(post, "pkid"));
            for (JsonObject c : comments("2", Store.s(post, "pkid"))) {
                s.store.list("comments").remove(c);
            }
            return StubServer.ok(Store.s(post, "pkid"));
        });

        // {subjectId, subjectType, pageIndex} → CommentBean[] with their replies, newest first
        s.route("/comment/getCommentListWithReply", r -> {
            List<JsonObject> all = comments(r.str("subjectType"), r.str("subjectId"));
            all.sort(Comparator.comparing((JsonObject c) -> Store.s(c, "commTime"))
                    .thenComparingLong(c -> number(Store.s(c, "commId"))).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject c : Store.page(all, (Math.max(1, r.num("pageIndex", 1)) - 1) * PAGE_SIZE, PAGE_SIZE)) {
                out.add(c.deepCopy());
            }
            return StubServer.ok(out);
        });
        // {subjectId, subjectType} → {commNum}: comments and their replies
        s.route("/comment/getCommentNum", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("commNum", String.valueOf(commentCount(r.str("subjectType"), r.str("subjectId"))));
            return StubServer.ok(o);
        });
        // {subjectType, userToken, subjectId, commContent, resUrlAndType, appName, regionId, appId} → the comment
        s.route("/comment/addComment", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            if (r.str("commContent").trim().isEmpty()) {
                return StubServer.fail(EMPTY, "评论内容不能为空");
            }
            JsonObject post = null;
            if (r.str("subjectType").equals("2")) {
                post = s.store.find("posts", "pkid", r.str("subjectId"));
                if (post == null) {
                    return StubServer.fail(NOT_FOUND, "该圈子不存在");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("commId", s.store.newId());
            c.addProperty("subjectType", r.str("subjectType"));
            c.addProperty("subjectId", r.str("subjectId"));
            c.addProperty("commUserId", Store.s(u, "pkid"));
            c.addProperty("commUserNick", Store.s(u, "nickName"));
            c.addProperty("commUserHeadPic", Store.s(u, "headImg"));
            c.addProperty("commContent", r.str("commContent"));
            c.addProperty("commTime", LoginApi.now());
            c.add("replyData", new JsonArray());
            s.store.list("comments").add(c);
            if (post != null) {
                notice(Store.s(post, "createId"), u);
            }
            return StubServer.ok(c);
        });
        // {subjectType, subjectId, commId, userToken, beReplyUserId|"0", pId|"0", appName, regionId, appId,
        // replyContent} → the reply {replyId, …}; pId names the reply answered, beReplyUserId its author
        s.route("/comment/addReply", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            JsonObject c = s.store.find("comments", "commId", r.str("commId"));
            if (c == null) {
                return StubServer.fail(NOT_FOUND, "该评论不存在");
            }
            if (r.str("replyContent").trim().isEmpty()) {
                return StubServer.fail(EMPTY, "回复内容不能为空");
            }
            String be = r.str("beReplyUserId");
            String beNick = "";
            if (!be.isEmpty() && !be.equals("0")) {
                beNick = nickOf(c, be);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("replyId", s.store.newId());
            reply.addProperty("replyUserId", Store.s(u, "pkid"));
            reply.addProperty("replyUserNick", Store.s(u, "nickName"));
            reply.addProperty("beReplyUserNick", beNick);
            reply.addProperty("replyContent", r.str("replyContent"));
            reply.addProperty("pId", r.str("pId").isEmpty() ? "0" : r.str("pId"));
            replies(c).add(reply);
            notice(Store.s(c, "commUserId"), u);
            if (!beNick.isEmpty() && !be.equals(Store.s(c, "commUserId"))) {
                notice(be, u);
            }
            return StubServer.ok(reply);
        });
        // CommentDetailActivity(2): {commId, pageIndex} → the comment with one page of its replies, oldest first
        s.route("/comment/getCommentDetailWithReply", r -> {
            JsonObject c = s.store.find("comments", "commId", r.str("commId"));
            if (c == null) {
                return StubServer.fail(NOT_FOUND, "该评论不存在");
            }
            List<JsonElement> replies = new ArrayList<>();
            replies(c).forEach(replies::add);
            JsonArray page = new JsonArray();
            for (JsonElement e : Store.page(replies, (Math.max(1, r.num("pageIndex", 1)) - 1) * PAGE_SIZE, PAGE_SIZE)) {
                page.add(e.deepCopy());
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"commId", "subjectType", "subjectId", "commUserId", "commUserNick",
                    "commUserHeadPic", "commContent", "commTime"}) {
                o.addProperty(k, Store.s(c, k));
            }
            o.add("replyData", page);
            return StubServer.ok(o);
        });
    }

    /** One page of posts as InteractionBean rows, seen by the given user (null: logged out). */
    private JsonArray rows(List<JsonObject> all, int pageIndex, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.page(all, (Math.max(1, pageIndex) - 1) * PAGE_SIZE, PAGE_SIZE)) {
            out.add(row(p, viewer));
        }
        return out;
    }

    /** InteractionBean's keys. */
    private JsonObject row(JsonObject p, JsonObject viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("pkid", Store.s(p, "pkid"));
        o.addProperty("create_id", Store.s(p, "createId"));
        o.addProperty("createname", Store.s(p, "createname"));
        o.addProperty("head_pic", Store.s(p, "head_pic"));
        o.addProperty("region_id", Store.s(p, "regionId"));
        o.addProperty("content", Store.s(p, "content"));
        o.addProperty("interact_location", Store.s(p, "interact_location"));
        o.addProperty("levelname", Store.s(p, "levelname"));
        o.addProperty("interact_level", p.get("interact_level").getAsInt());
        o.addProperty("is_enable", 1);
        o.addProperty("create_time", p.get("create_time").getAsLong());
        o.addProperty("support_num", String.valueOf(s.store.where("supports", "interactId", Store.s(p, "pkid")).size()));
        o.addProperty("support_flag", viewer != null && support(p, viewer) != null ? "1" : "0");
        o.addProperty("comment_num", String.valueOf(commentCount("2", Store.s(p, "pkid"))));
        o.add("pic_path", p.getAsJsonArray("pic_path").deepCopy());
        return o;
    }

    /** The user's like of the post, or null. */
    private JsonObject support(JsonObject post, JsonObject u) {
        for (JsonObject like : s.store.where("supports", "interactId", Store.s(post, "pkid"))) {
            if (Store.s(like, "userId").equals(Store.s(u, "pkid"))) {
                return like;
            }
        }
        return null;
    }

    private List<JsonObject> comments(String subjectType, String subjectId) {
        List<JsonObject> out = s.store.where("comments", "subjectId", subjectId);
        out.removeIf(c -> !Store.s(c, "subjectType").equals(subjectType));
        return out;
    }

    /** Comments of a subject plus their replies. */
    private int commentCount(String subjectType, String subjectId) {
        int n = 0;
        for (JsonObject c : comments(subjectType, subjectId)) {
            n += 1 + replies(c).size();
        }
        return n;
    }

    /** A comment's replies (made here when a record has none yet). */
    private static JsonArray replies(JsonObject c) {
        if (!c.has("replyData") || !c.get("replyData").isJsonArray()) {
            c.add("replyData", new JsonArray());
        }
        return c.getAsJsonArray("replyData");
    }

    private static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The nick of a user: from the users, else as the comment or one of its replies names them. */
    private String nickOf(JsonObject c, String userId) {
        JsonObject u = s.store.find("users", "pkid", userId);
        if (u != null) {
            return Store.s(u, "nickName");
        }
        if (Store.s(c, "commUserId").equals(userId)) {
            return Store.s(c, "commUserNick");
        }
        for (JsonElement e : replies(c)) {
            if (Store.s(e.getAsJsonObject(), "replyUserId").equals(userId)) {
                return Store.s(e.getAsJsonObject(), "replyUserNick");
            }
        }
        return "";
    }

    /** One more circle-comment notice for the user, unless they answered themselves. */
    private void notice(String userId, JsonObject from) {
        if (userId.isEmpty() || userId.equals(Store.s(from, "pkid"))) {
            return;
        }
        for (JsonObject n : s.store.where("notices", "userId", userId)) {
            if (Store.s(n, "moduleId").equals(CIRCLE_NOTICE_MODULE)) {
                n.addProperty("num", n.get("num").getAsInt() + 1);
                return;
            }
        }
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("moduleId", CIRCLE_NOTICE_MODULE);
        n.addProperty("moduleName", "城市圈");
        n.addProperty("num", 1);
        s.store.list("notices").add(n);
    }

    private void removeAll(String list, String key, String value) {
        for (Iterator<JsonElement> it = s.store.list(list).iterator(); it.hasNext(); ) {
            if (Store.s(it.next().getAsJsonObject(), key).equals(value)) {
                it.remove();
            }
        }
    }

    /** A post's day as the detail screen shows it. */
    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }
}
