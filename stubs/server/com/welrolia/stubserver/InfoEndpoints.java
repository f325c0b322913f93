package com.welrolia.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/** Organization pages, app version, device info, login and notifications. */
class InfoEndpoints {

    static void register(StubServer server) {
        server.on("getOrganizationDetails", params -> server.db.getAsJsonObject("organization"));
        server.on("getAppVersion", params -> server.db.getAsJsonObject("appVersion"));
        server.on("updateMobileInfo", params -> {
            JsonObject info = new JsonObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                info.addProperty(entry.getKey(), entry.getValue());
            }
            server.db.getAsJsonObject("mobileInfo").add(params.get("userId"), info);
            return StubServer.envelope(true, "Mobile info updated", "success");
        });
    }
}
