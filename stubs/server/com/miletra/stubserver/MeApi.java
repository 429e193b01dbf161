/*
 * Backend stand-in: me tab: profile, notices, settings, about, QR code.
 */
package com.miletra.stubserver;

class MeApi {
    private final StubServer s;

    MeApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
