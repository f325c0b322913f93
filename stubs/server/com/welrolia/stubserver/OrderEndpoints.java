package com.welrolia.stubserver;

class OrderEndpoints {

    static void register(StubServer server) {
    }
}
