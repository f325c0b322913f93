package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
        server.on("login", params -> {
            for (JsonElement element : server.db.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject().deepCopy();
                if (user.get("login").getAsString().equals(params.get("user_name"))
                        && user.get("password").getAsString().equals(params.get("password"))) {
                    user.remove("password");
                    return StubServer.envelope(true, "Login successful", user);
                }
            }
            return StubServer.envelope(false, "Invalid user name or password", "");
        });
        // The user's own notifications and the general ones (user id "").
        server.on("getNotificationList", params -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : server.db.getAsJsonArray("notifications")) {
                String userId = element.getAsJsonObject().get("fld_user_id").getAsString();
                if (userId.isEmpty() || userId.equals(params.get("userId"))) {
                    list.add(element);
                }
            }
            return list;
        });
    }
}
