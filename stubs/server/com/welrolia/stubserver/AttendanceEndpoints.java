package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Attendance: the In/Out punches ("punches"), the route points of each user and day ("routes")
 * and the GPS and network status events ("gpsEvents").
 */
class AttendanceEndpoints {

    static void register(StubServer server) {
        server.on("add_in_out_details", params -> {
            JsonArray punches = server.db.getAsJsonArray("punches");
            String userId = params.get("user_id");
            String today = day(System.currentTimeMillis());
            boolean in = "1".equals(params.get("in_out_status"));
            JsonObject last = null;
            int ins = 0;
            for (JsonElement element : punches) {
                JsonObject punch = element.getAsJsonObject();
                ins += "1".equals(punch.get("in_out_status").getAsString()) ? 1 : 0;
                if (punch.get("user_id").getAsString().equals(userId) && punch.get("date").getAsString().equals(today)) {
                    last = punch;
                }
            }
            String dailyTranId;
            if (in) {
                dailyTranId = String.valueOf(ins + 1);
            } else if (last != null && "1".equals(last.get("in_out_status").getAsString())) {
                dailyTranId = last.get("dailyTranId").getAsString();
            } else {
                // FragmentPinLocation reads the id after the '-' before it checks the word.
                return StubServer.envelope(false, "No IN punch today", "failed-0");
            }
            JsonObject punch = new JsonObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                punch.addProperty(entry.getKey(), entry.getValue());
            }
            punch.addProperty("dailyTranId", dailyTranId);
            punch.addProperty("date", today);
            punches.add(punch);
            addRoute(server, userId, dailyTranId, params.get("locationHistoryString"));
            return StubServer.envelope(true, in ? "1" : "2", "success-" + dailyTranId);
        });
        server.on("addLocation", params -> {
            addRoute(server, params.get("userId"), params.get("dailyTranId"), params.get("strAllLocations"));
            return StubServer.envelope(true, "Locations added", "success");
        });
        server.on("addGpsInfo", params -> {
            for (JsonElement element : JsonParser.parseString(params.get("strAllGpsInfo")).getAsJsonArray()) {
                JsonObject event = element.getAsJsonObject().deepCopy();
                event.addProperty("userId", params.get("userId"));
                server.db.getAsJsonArray("gpsEvents").add(event);
            }
            return StubServer.envelope(true, "GPS info added", "success");
        });
    }

    /** Stores the points under the user and the day of each point, skipping one already stored. */
    private static void addRoute(StubServer server, String userId, String dailyTranId, String points) {
        JsonArray routes = server.db.getAsJsonArray("routes");
        for (JsonElement element : JsonParser.parseString(points).getAsJsonArray()) {
            JsonObject point = element.getAsJsonObject().deepCopy();
            point.addProperty("userId", userId);
            point.addProperty("date", day(point.get("time").getAsLong()));
            point.addProperty("dailyTranId", dailyTranId);
            boolean stored = false;
            for (JsonElement route : routes) {
                JsonObject other = route.getAsJsonObject();
                stored |= other.get("userId").getAsString().equals(userId) && other.get("time").getAsLong() == point.get("time").getAsLong();
            }
            if (!stored) {
                routes.add(point);
            }
        }
    }

    private static String day(long time) {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(time));
    }
}
