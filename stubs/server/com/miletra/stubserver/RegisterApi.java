/*
 * Backend stand-in: registration, phone binding and changing.
 */
package com.miletra.stubserver;

class RegisterApi {
    private final StubServer s;

    RegisterApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
