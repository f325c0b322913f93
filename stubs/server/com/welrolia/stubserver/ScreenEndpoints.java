package com.welrolia.stubserver;

class ScreenEndpoints {

    static void register(StubServer server) {
    }
}
