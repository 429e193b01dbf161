/*
 * Backend stand-in: location pickers, push, token expiry, the older home page.
 */
package com.miletra.stubserver;

class PlacesApi {
    private final StubServer s;

    PlacesApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
