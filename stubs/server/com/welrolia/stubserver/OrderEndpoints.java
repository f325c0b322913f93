package com.welrolia.stubserver;

import com.google.gson.JsonArray;

/** Dealers, the order catalogue and placing orders. */
class OrderEndpoints {

    static void register(StubServer server) {
        // Every dealer (outlet); userType "dealer" is the only kind the app asks for.
        server.on("getDealerDetails", params -> {
            JsonArray outlets = server.db.getAsJsonArray("outlets");
            return StubServer.envelope(true, outlets.size() + " dealers", outlets);
        });
    }
}
