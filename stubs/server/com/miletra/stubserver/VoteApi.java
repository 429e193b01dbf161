/*
 * Backend stand-in: votes. The seeded lists (seed-vote.json) are "votes" (per app) and "voteJoins",
 * who took part in which vote; a user's votes are the app's votes they took part in, each with the
 * number of all who took part.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class VoteApi {
    private final StubServer s;

    VoteApi(StubServer s) {
        this.s = s;
    }

    void register() {
        s.store.seed("/seed-vote.json");
        // MyVoteActivity, param {userToken, appId}: [{title, start_time, end_time, view_num, sum}],
        // newest first; 10050 for a token no longer known
        s.route("/vote/myVoteList", r -> {
            JsonObject u = s.store.userByToken(r.str("userToken"));
            if (u == null) {
                return StubServer.fail(LoginApi.BAD_TOKEN, "登录已失效，请重新登录");
            }
            List<JsonObject> votes = s.store.where("votes", "appId", r.str("appId"));
            votes.removeIf(v -> joins(v).stream().noneMatch(j -> Store.s(j, "userPkid").equals(Store.s(u, "pkid"))));
            votes.sort(Comparator.comparing((JsonObject v) -> Store.s(v, "createTime")).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject v : votes) {
                JsonObject o = new JsonObject();
                for (String k : new String[]{"title", "start_time", "end_time", "view_num"}) {
                    o.addProperty(k, Store.s(v, k));
                }
                o.addProperty("sum", String.valueOf(joins(v).size()));
                out.add(o);
            }
            return StubServer.ok(out);
        });
    }

    private List<JsonObject> joins(JsonObject vote) {
        return s.store.where("voteJoins", "votePkid", Store.s(vote, "pkid"));
    }
}
