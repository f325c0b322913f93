package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The drawer's Farmer, Expense Master, Gallery, Enquiry and Locations screens: lists under
 * "screens", the farmers, expenses and enquiries stored there, and the route points in "routes".
 */
class ScreenEndpoints {

    static void register(StubServer server) {
        server.on("getFarmerDetails", params -> {
            JsonObject result = new JsonObject();
            result.add("farmers", mine(list(server, "farmers"), params.get("user_id")));
            result.add("crops", list(server, "crops"));
            result.add("irrigations", list(server, "irrigations"));
            return StubServer.envelope(true, "Farmer details", result);
        });
        // Updates the user's farmer with that id, or adds a new one under the next id.
        server.on("addFarmer", params -> {
            JsonArray farmers = list(server, "farmers");
            JsonObject farmer = null;
            for (JsonElement element : mine(farmers, params.get("user_id"))) {
                if (element.getAsJsonObject().get("fld_farmer_id").getAsString().equals(params.get("fld_farmer_id"))) {
                    farmer = element.getAsJsonObject();
                }
            }
            boolean added = farmer == null;
            if (added) {
                farmer = new JsonObject();
                farmers.add(farmer);
            }
            copy(params, farmer);
            if (added) {
                farmer.addProperty("fld_farmer_id", String.valueOf(farmers.size()));
            }
            return StubServer.envelope(true, added ? "Farmer Added Successfully" : "Farmer Updated Successfully", farmer);
        });
        server.on("getExpenseMaster", params -> {
            JsonObject result = new JsonObject();
            result.add("vehicles", list(server, "vehicles"));
            result.add("expenseHeads", list(server, "expenseHeads"));
            return StubServer.envelope(true, "Expense master", result);
        });
        server.on("addExpense", params -> {
            JsonObject expense = copy(params, new JsonObject());
            expense.add("expenseDetails", JsonParser.parseString(params.get("expenseDetails")));
            expense.addProperty("fld_status", "pending");
            list(server, "expenses").add(expense);
            return StubServer.envelope(true, "Expense Submitted Successfully", expense);
        });
        server.on("getGallery", params -> StubServer.envelope(true, "Gallery", list(server, "gallery")));
        server.on("getServiceCallProducts", params -> StubServer.envelope(true, "Products", list(server, "enquiryProducts")));
        server.on("addEnquiry", params -> {
            JsonObject enquiry = copy(params, new JsonObject());
            enquiry.addProperty("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            list(server, "enquiries").add(enquiry);
            return StubServer.envelope(true, "Thank you for your enquiry, we will contact you soon.", enquiry);
        });
        // Every seeded user except dealers and the admin.
        server.on("getEmployeeList", params -> {
            JsonArray employees = new JsonArray();
            for (JsonElement element : server.db.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                String type = user.get("user_type").getAsString();
                if (!type.equals("Dealer") && !type.equals("Admin")) {
                    JsonObject employee = new JsonObject();
                    employee.add("empId", user.get("user_id"));
                    employee.add("empName", user.get("user_name"));
                    employees.add(employee);
                }
            }
            return StubServer.envelope(true, "Employees", employees);
        });
        // The employee's stored route points of that day (dd-MM-yyyy), by time.
        server.on("getEmployeeRoute", params -> {
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement element : server.db.getAsJsonArray("routes")) {
                JsonObject point = element.getAsJsonObject();
                if (point.get("userId").getAsString().equals(params.get("empId")) && point.get("date").getAsString().equals(params.get("date"))) {
                    points.add(point);
                }
            }
            points.sort(Comparator.comparingLong(point -> point.get("time").getAsLong()));
            JsonArray result = new JsonArray();
            points.forEach(result::add);
            return StubServer.envelope(true, "Route", result);
        });
    }

    private static JsonArray list(StubServer server, String name) {
        return server.db.getAsJsonObject("screens").getAsJsonArray(name);
    }

    private static JsonArray mine(JsonArray items, String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                found.add(element);
            }
        }
        return found;
    }

    private static JsonObject copy(Map<String, String> params, JsonObject into) {
        params.forEach(into::addProperty);
        return into;
    }
}
