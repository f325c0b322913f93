package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Outlets (dealers): the ones nearest a point, page by page; adding and editing one; and the
 * remarks made at an outlet ("remarks").
 */
class OutletEndpoints {

    private static final int PAGE = 25;

    static void register(StubServer server) {
        server.on("getNearByOutlets", params -> {
            double latitude = Double.parseDouble(params.get("latitude"));
            double longitude = Double.parseDouble(params.get("longitude"));
            String search = params.get("searchText").toLowerCase(Locale.ROOT);
            List<JsonObject> near = new ArrayList<>();
            for (JsonElement element : server.db.getAsJsonArray("outlets")) {
                JsonObject outlet = element.getAsJsonObject().deepCopy();
                if (outlet.get("fld_outlet_name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    double metres = metres(latitude, longitude,
                            outlet.get("fld_latitude").getAsDouble(), outlet.get("fld_longitude").getAsDouble());
                    outlet.addProperty("outletDistance", String.format(Locale.ROOT, "%.2f", metres));
                    near.add(outlet);
                }
            }
            near.sort(Comparator.comparingDouble(outlet -> outlet.get("outletDistance").getAsDouble()));
            int from = Math.min(Integer.parseInt(params.get("startLimit")), near.size());
            return StubServer.envelope(true, "Outlets", near.subList(from, Math.min(from + PAGE, near.size())));
        });
        server.on("add_outlet", params -> {
            JsonArray outlets = server.db.getAsJsonArray("outlets");
            int id = 0;
            for (JsonElement element : outlets) {
                id = Math.max(id, element.getAsJsonObject().get("fld_outlet_id").getAsInt());
            }
            JsonObject outlet = new JsonObject();
            outlet.addProperty("fld_outlet_id", String.valueOf(id + 1));
            fill(outlet, params);
            JsonObject user = find(server.db.getAsJsonArray("users"), "user_id", params.get("user_id"));
            outlet.addProperty("fld_outlet_state", user == null ? "" : user.get("userState").getAsString());
            outlet.addProperty("definedRadius", "100");
            outlets.add(outlet);
            return StubServer.envelope(true, "Dealer added", String.valueOf(id + 1));
        });
        server.on("update_outlet", params -> {
            JsonObject outlet = find(server.db.getAsJsonArray("outlets"), "fld_outlet_id", params.get("outlet_id"));
            if (outlet == null) {
                return StubServer.envelope(false, "No such dealer", "");
            }
            fill(outlet, params);
            return StubServer.envelope(true, "Dealer updated", params.get("outlet_id"));
        });
        // An outlet's remarks, newest first.
        server.on("remark_list", params -> {
            JsonArray remarks = server.db.getAsJsonArray("remarks");
            JsonArray data = new JsonArray();
            for (int i = remarks.size() - 1; i >= 0; i--) {
                if (remarks.get(i).getAsJsonObject().get("fld_outlet_id").getAsString().equals(params.get("outlet_id"))) {
                    data.add(remarks.get(i));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", data.size() == 0 ? "no_records" : "success");
            answer.add("data", data);
            return answer;
        });
        // "success-<dailyTranId>" of the user's latest punch, so the app can upload the day's route.
        server.on("add_remark", params -> {
            JsonObject answer = new JsonObject();
            JsonObject outlet = find(server.db.getAsJsonArray("outlets"), "fld_outlet_id", params.get("outlet_id"));
            JsonObject user = find(server.db.getAsJsonArray("users"), "user_id", params.get("user_id"));
            if (outlet == null || user == null) {
                answer.addProperty("status", "error");
                return answer;
            }
            JsonObject remark = new JsonObject();
            remark.addProperty("fld_outlet_id", params.get("outlet_id"));
            remark.addProperty("fld_user_id", params.get("user_id"));
            remark.addProperty("fld_adm_name", user.get("user_name").getAsString());
            remark.addProperty("fld_outlet_name", outlet.get("fld_outlet_name").getAsString());
            remark.addProperty("fld_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            remark.addProperty("fld_time", new SimpleDateFormat("HH:mm:ss").format(new Date()));
            remark.addProperty("fld_remark", params.get("remark"));
            remark.addProperty("latitude", params.get("latitude"));
            remark.addProperty("longitude", params.get("longitude"));
            remark.addProperty("geoAddress", params.get("geoAddress"));
            server.db.getAsJsonArray("remarks").add(remark);
            String status = "success";
            for (JsonElement element : server.db.getAsJsonArray("punches")) {
                JsonObject punch = element.getAsJsonObject();
                if (punch.get("user_id").getAsString().equals(params.get("user_id"))) {
                    status = "success-" + punch.get("dailyTranId").getAsString();
                }
            }
            answer.addProperty("status", status);
            return answer;
        });
    }

    private static void fill(JsonObject outlet, Map<String, String> params) {
        outlet.addProperty("fld_outlet_name", params.get("outlet_name"));
        outlet.addProperty("fld_outlet_person", params.get("outlet_person"));
        outlet.addProperty("fld_outlet_address", params.get("outlet_address"));
        outlet.addProperty("fld_latitude", String.format(Locale.ROOT, "%.8f", Double.parseDouble(params.get("latitude"))));
        outlet.addProperty("fld_longitude", String.format(Locale.ROOT, "%.8f", Double.parseDouble(params.get("longitude"))));
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Great-circle distance in metres (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
