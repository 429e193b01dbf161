/*
 * Backend stand-in: votes.
 */
package com.miletra.stubserver;

class VoteApi {
    private final StubServer s;

    VoteApi(StubServer s) {
        this.s = s;
    }

    void register() {
    }
}
