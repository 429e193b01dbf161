/*
 * Backend stand-in: scan, shake, services, web pages, hotlines.
 */
package com.miletra.stubserver;

class ServicesApi {
    private final StubServer s;

    ServicesApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
