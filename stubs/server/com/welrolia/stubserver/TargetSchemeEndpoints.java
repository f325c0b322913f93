package com.welrolia.stubserver;

class TargetSchemeEndpoints {

    static void register(StubServer server) {
    }
}
