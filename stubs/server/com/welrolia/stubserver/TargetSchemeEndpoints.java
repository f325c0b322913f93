package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** Monthly sales targets against the orders placed, and the schemes of a month. */
class TargetSchemeEndpoints {

    static void register(StubServer server) {
        // The employee's target for the month, and the grand totals of their orders dated in it
        // (fld_order_date is dd-MM-yyyy); a month without a target has target 0.
        server.on("getEmployeeAchievement", params -> {
            String empId = params.get("empId"), year = params.get("targetForYear");
            int month = Integer.parseInt(params.get("monthNo"));
            double target = 0, achievedSale = 0;
            for (JsonElement element : server.db.getAsJsonArray("targets")) {
                JsonObject t = element.getAsJsonObject();
                if (t.get("fld_emp_id").getAsString().equals(empId) && t.get("fld_year").getAsString().equals(year)
                        && t.get("fld_month").getAsInt() == month) {
                    target += t.get("fld_target").getAsDouble();
                }
            }
            for (JsonElement element : server.db.getAsJsonArray("orders")) {
                JsonObject order = element.getAsJsonObject();
                String date = order.get("fld_order_date").getAsString();
                if (order.get("fld_emp_id").getAsString().equals(empId) && date.substring(6).equals(year)
                        && Integer.parseInt(date.substring(3, 5)) == month) {
                    achievedSale += order.get("fld_grand_total").getAsDouble();
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("target", target);
            result.put("achievedSale", achievedSale);
            return StubServer.envelope(true, "Target achievement", result);
        });

        // The schemes seeded for the year and month (1-12); fld_image is a file under images/Scheme/.
        server.on("getSchemes", params -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : server.db.getAsJsonArray("schemes")) {
                JsonObject scheme = element.getAsJsonObject();
                if (scheme.get("fld_year").getAsString().equals(params.get("year"))
                        && scheme.get("fld_month").getAsString().equals(params.get("month"))) {
                    found.add(scheme);
                }
            }
            return StubServer.envelope(true, found.size() + " schemes", found);
        });
    }
}
