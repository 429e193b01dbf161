/*
 * Backend stand-in: news details and comments, the local news list.
 */
package com.miletra.stubserver;

class NewsApi {
    private final StubServer s;

    NewsApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
