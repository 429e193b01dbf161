/*
 * Backend stand-in: SMS codes and the shake game. A code is six random digits made per phone and
 * kept for the login and registration checks; a phone may ask again only after 60 s.
 */
package com.miletra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CoreApi {
    static final int SMS_LIMIT = 11033;
    private final StubServer s;

    CoreApi(StubServer s) {
        this.s = s;
    }

    void register() {
        // the older AES host: the code comes back AES-encoded, the app compares it on the phone
        s.route("/sdk/sms/getCode", r -> {
            String code = makeCode(r.str("userPhone"));
            return code == null ? StubServer.aesFail(SMS_LIMIT, "发送过于频繁，请稍后再试") : StubServer.aesOk(code);
        });
        // the Retrofit form on Config.LOGIN_URL
        s.route("/sms/getCode", r -> {
            String code = makeCode(r.str("userPhone"));
            return code == null ? StubServer.fail(SMS_LIMIT, "发送过于频繁，请稍后再试") : StubServer.ok(code);
        });
        s.route("/api/query/shake/randomQuery", r -> {
            JsonArray events = s.store.list("shakeEvents");
            return StubServer.ok(events.get(s.store.random.nextInt(events.size())));
        });
    }

    /** A new code for the phone, or null while its last one is younger than 60 s. */
    String makeCode(String phone) {
        Store st = s.store;
        Long last = st.smsSentAt.get(phone);
        long now = System.currentTimeMillis();
        if (phone.isEmpty() || (last != null && now - last < 60_000)) {
            return null;
        }
        String code = String.format("%06d", st.random.nextInt(1_000_000));
        st.smsCodes.put(phone, code);
        st.smsSentAt.put(phone, now);
        return code;
    }

    /** True when the code is the one last sent to the phone; a code is good once. */
    static boolean checkCode(Store st, String phone, String code) {
        String want = st.smsCodes.get(phone);
        if (want != null && want.equals(code)) {
            st.smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    static JsonObject userByPhone(Store st, String phone) {
        return st.find("users", "userPhone", phone);
    }
}
