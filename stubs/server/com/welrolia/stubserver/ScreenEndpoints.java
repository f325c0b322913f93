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
 * The drawer's Farmer, Expense Master, Gallery, Enquiry and Locations screens: the lists under
 * "screens", the farmers, expenses and enquiries stored there, and the route points in "routes".
 */
class ScreenEndpoints {

    static void register(StubServer server) {
        server.on("getFarmerDetails", params -> {
            JsonObject result = lists(server, "crops", "irrigations");
            result.add("farmers", mine(server, params.get("user_id")));
            return StubServer.envelope(true, "Farmer details", result);
        });
        // Updates the user's farmer with that id, or adds a new one under the next id.
        server.on("addFarmer", params -> {
            JsonObject farmer = null;
            for (JsonElement element : mine(server, params.get("user_id"))) {
                if (element.getAsJsonObject().get("fld_farmer_id").getAsString().equals(params.get("fld_farmer_id"))) {
                    farmer = element.getAsJsonObject();
                }
            }
            boolean added = farmer == null;
            if (added) {
                farmer = new JsonObject();
                list(server, "farmers").add(farmer);
            }
            params.forEach(farmer::addProperty);
            if (added) {
                farmer.addProperty("fld_farmer_id", String.valueOf(list(server, "farmers").size()));
            }
            return StubServer.envelope(true, added ? "Farmer Added Successfully" : "Farmer Updated Successfully", farmer);
        });
        server.on("getExpenseMaster", params -> StubServer.envelope(true, "Expense master", lists(server, "vehicles", "expenseHeads")));
        server.on("addExpense", params -> {
            JsonObject expense = store(server, "expenses", params);
            expense.add("expenseDetails", JsonParser.parseString(params.get("expenseDetails")));
            expense.addProperty("fld_status", "pending");
            return StubServer.envelope(true, "Expense Submitted Successfully", expense);
        });
        server.on("getGallery", params -> StubServer.envelope(true, "Gallery", list(server, "gallery")));
        server.on("getServiceCallProducts", params -> StubServer.envelope(true, "Products", list(server, "enquiryProducts")));
        server.on("addEnquiry", params -> {
            JsonObject enquiry = store(server, "enquiries", params);
            enquiry.addProperty("date", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            return StubServer.envelope(true, "Thank you for your enquiry, we will contact you soon.", enquiry);
        });
        // The seeded users other than dealers and the admin.
        server.on("getEmployeeList", params -> {
            JsonArray employees = new JsonArray();
            for (JsonElement element : server.db.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (!user.get("user_type").getAsString().matches("Dealer|Admin")) {
                    JsonObject employee = new JsonObject();
                    employee.add("empId", user.get("user_id"));
                    employee.add("empName", user.get("user_name"));
                    employees.add(employee);
                }
            }
            return StubServer.envelope(true, "Employees", employees);
        });
        // The employee's route points of that day (dd-MM-yyyy), by time.
        server.on("getEmployeeRoute", params -> {
            List<JsonObject> points = new ArrayList<>();
            for (JsonElement element : server.db.getAsJsonArray("routes")) {
                JsonObject point = element.getAsJsonObject();
                if (point.get("userId").getAsString().equals(params.get("empId")) && point.get("date").getAsString().equals(params.get("date"))) {
                    points.add(point);
                }
            }
            points.sort(Comparator.comparingLong(point -> point.get("time").getAsLong()));
            return StubServer.envelope(true, "Route", points);
        });
    }

    private static JsonArray list(StubServer server, String name) {
        return server.db.getAsJsonObject("screens").getAsJsonArray(name);
    }

    private static JsonObject lists(StubServer server, String... names) {
        JsonObject result = new JsonObject();
        for (String name : names) {
            result.add(name, list(server, name));
        }
        return result;
    }

    /** The farmers stored for the user. */
    private static JsonArray mine(StubServer server, String userId) {
        JsonArray found = new JsonArray();
        for (JsonElement element : list(server, "farmers")) {
            if (element.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                found.add(element);
            }
        }
        return found;
    }

    private static JsonObject store(StubServer server, String name, Map<String, String> params) {
        JsonObject item = new JsonObject();
        params.forEach(item::addProperty);
        list(server, name).add(item);
        return item;
    }
}
