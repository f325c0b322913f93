package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

/** Order history: the orders a user may see, and the manager's approve or decline. */
class OrderHistoryEndpoints {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void register(StubServer server) {
        // orderStatus is the spinner index: 0 pending, 1 approved, 2 declined (fld_manager_status).
        server.on("getOrderList", params -> {
            String empId = params.get("empId");
            String dealerId = params.getOrDefault("dealerId", "");
            boolean dealer = false;
            Set<String> employees = new HashSet<>();
            employees.add(empId);
            for (JsonElement element : server.db.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("user_id").getAsString().equals(empId)) {
                    dealer = user.get("user_type").getAsString().equals("Dealer");
                } else if (user.get("reportsTo").getAsString().equals(empId)) {
                    employees.add(user.get("user_id").getAsString());
                }
            }
            JsonArray result = new JsonArray();
            for (JsonElement element : server.db.getAsJsonArray("orders")) {
                JsonObject order = element.getAsJsonObject();
                boolean mine = dealer ? order.get("fld_outlet_id").getAsString().equals(empId)
                        : employees.contains(order.get("fld_emp_id").getAsString());
                LocalDate date = LocalDate.parse(order.get("fld_order_date").getAsString(), DATE);
                if (mine && inRange(date, params.getOrDefault("fromDate", ""), params.getOrDefault("toDate", ""))
                        && order.get("fld_manager_status").getAsString().equals(params.get("orderStatus"))
                        && (dealerId.isEmpty() || order.get("fld_outlet_id").getAsString().equals(dealerId))) {
                    result.add(order);
                }
            }
            return StubServer.envelope(true, result.size() + " orders", result);
        });

        server.on("updateOrderStatus", params -> {
            for (JsonElement element : server.db.getAsJsonArray("orders")) {
                JsonObject order = element.getAsJsonObject();
                if (order.get("fld_order_id").getAsString().equals(params.get("orderId"))) {
                    boolean approved = params.get("orderStatus").equals("1");
                    order.addProperty("fld_manager_status", params.get("orderStatus"));
                    order.addProperty("fld_cancelled_reason", params.get("cancelledReason"));
                    order.addProperty("fld_manager_id", params.get("empId"));
                    return StubServer.envelope(true, approved ? "Order approved successfully" : "Order declined", "success");
                }
            }
            return StubServer.envelope(false, "Order not found", "failed");
        });
    }

    /** A blank end (the app blanks the To date when a From date is picked) leaves that end open. */
    private static boolean inRange(LocalDate date, String from, String to) {
        return (from.isEmpty() || !date.isBefore(LocalDate.parse(from, DATE)))
                && (to.isEmpty() || !date.isAfter(LocalDate.parse(to, DATE)));
    }
}
