package com.welrolia.stubserver;

class OutletEndpoints {

    static void register(StubServer server) {
    }
}
