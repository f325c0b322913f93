package com.welrolia.stubserver;

class OrderHistoryEndpoints {

    static void register(StubServer server) {
    }
}
