/*
 * Backend stand-in: business and culture activities.
 */
package com.miletra.stubserver;

class ActivitiesApi {
    private final StubServer s;

    ActivitiesApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
