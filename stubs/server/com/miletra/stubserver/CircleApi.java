/*
 * Backend stand-in: city circle posts, likes, comments and replies.
 */
package com.miletra.stubserver;

class CircleApi {
    private final StubServer s;

    CircleApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
