package com.welrolia.stubserver;

class CatalogueEndpoints {

    static void register(StubServer server) {
    }
}
