package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Dealers, the order catalogue and placing orders. */
class OrderEndpoints {

    static void register(StubServer server) {
        // Every dealer (outlet); userType "dealer" is the only kind the app asks for.
        server.on("getDealerDetails", params -> {
            JsonArray outlets = server.db.getAsJsonArray("outlets");
            return StubServer.envelope(true, outlets.size() + " dealers", outlets);
        });

        // The categories with their products and packs; there is one price list for every state.
        server.on("getCategorySubCategory", params -> {
            JsonArray categories = server.db.getAsJsonArray("orderCategories");
            return StubServer.envelope(true, categories.size() + " categories", categories);
        });

        // Stores the order with its lines, writes its PDF and answers "<message>###<PDF link>".
        server.on("placeOrder", params -> {
            JsonObject user = find(server.db.getAsJsonArray("users"), "user_id", params.get("empId"));
            JsonObject outlet = find(server.db.getAsJsonArray("outlets"), "fld_outlet_id", params.get("dealerId"));
            if (user == null || outlet == null) {
                return StubServer.envelope(false, "Unknown employee or dealer", "");
            }
            JsonArray orders = server.db.getAsJsonArray("orders");
            JsonObject manager = find(server.db.getAsJsonArray("users"), "user_id", user.get("reportsTo").getAsString());
            String id = String.valueOf(orders.size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("fld_order_id", id);
            order.addProperty("fld_order_no", String.format(Locale.US, "WEL-%04d", orders.size() + 1));
            order.addProperty("fld_order_date", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()));
            order.addProperty("fld_emp_id", params.get("empId"));
            order.addProperty("fld_order_by_emp", user.get("user_name").getAsString());
            order.add("fld_outlet_id", outlet.get("fld_outlet_id"));
            order.add("fld_outlet_name", outlet.get("fld_outlet_name"));
            order.add("fld_address", outlet.get("fld_outlet_address"));
            order.addProperty("fld_delivery_place", params.get("deliveryPlace"));
            order.addProperty("fld_total_qty", params.get("totalQuantity"));
            order.addProperty("fld_payment_mode", params.get("paymentMode"));
            order.addProperty("fld_transport_mode", params.get("transportMode"));
            order.addProperty("fld_remark", params.get("remark"));
            order.addProperty("fld_order_receive_by_emp", manager == null ? "" : manager.get("user_name").getAsString());
            order.addProperty("fld_fright", params.get("freightCharges").isEmpty() ? "0" : params.get("freightCharges"));
            String[][] totals = {{"fld_drip_total", "dripTotal"}, {"fld_pvc_drip_total", "pvcDripTotal"},
                    {"fld_pvc_other_total", "pvcOtherTotal"}, {"fld_other_total_12gst", "otherTotal12"},
                    {"fld_other_total_18gst", "otherTotal18"}, {"fld_drip_gst", "dripGst"}, {"fld_other_12gst", "otherGst12"},
                    {"fld_other_18gst", "otherGst18"}, {"fld_pvc_drip_gst", "pvcDripGst"}, {"fld_pvc_others_gst", "pvcOtherGst"},
                    {"fld_grand_total", "grandTotal"}};
            for (String[] total : totals) {
                // The GST labels come as "0.00(12%)": only the amount is kept.
                order.addProperty(total[0], params.get(total[1]).replaceAll("\\(.*\\)", ""));
            }
            order.addProperty("fld_manager_status", "0");
            JsonArray lines = new JsonArray();
            for (JsonElement element : JsonParser.parseString(params.get("productJsonString")).getAsJsonArray()) {
                JsonObject pack = element.getAsJsonObject();
                JsonObject line = new JsonObject();
                line.addProperty("fld_product_name", text(pack, "fld_product_name"));
                line.addProperty("fld_packing", text(pack, "fld_packing") + " " + text(pack, "fld_unit"));
                line.addProperty("fld_product_path", text(pack, "fld_product_path"));
                line.addProperty("fld_qty", pack.get("productQty").getAsString());
                line.addProperty("fld_rate", String.format(Locale.US, "%.2f", pack.get("fld_rate_with_gst").getAsDouble()));
                line.addProperty("fld_discount", pack.get("fld_Discount").getAsString());
                line.addProperty("fld_product_amt", text(pack, "productAmount"));
                lines.add(line);
            }
            order.add("orderDetails", lines);
            orders.add(order);
            String path = "files/" + order.get("fld_order_no").getAsString() + ".pdf";
            server.files.put(path, pdf(order, params));
            return StubServer.envelope(true, "Order " + order.get("fld_order_no").getAsString()
                    + " placed successfully###" + server.url() + path, "success");
        });
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    /** One page: the order's header, a line per product and the totals. */
    private static byte[] pdf(JsonObject order, Map<String, String> params) throws IOException {
        List<String> rows = new ArrayList<>();
        rows.add("Sales Order " + order.get("fld_order_no").getAsString() + "   Date " + order.get("fld_order_date").getAsString());
        rows.add("Dealer: " + order.get("fld_outlet_name").getAsString() + ", " + order.get("fld_address").getAsString());
        rows.add("Ordered by: " + order.get("fld_order_by_emp").getAsString());
        rows.add("Place of delivery: " + params.get("deliveryPlace"));
        rows.add("Payment: " + params.get("paymentMode") + "   Transport: " + params.get("transportMode")
                + "   Freight: " + order.get("fld_fright").getAsString());
        rows.add("Remark: " + params.get("remark"));
        rows.add("");
        for (JsonElement element : order.getAsJsonArray("orderDetails")) {
            JsonObject line = element.getAsJsonObject();
            rows.add(line.get("fld_product_name").getAsString() + " (" + line.get("fld_packing").getAsString() + ")  "
                    + line.get("fld_qty").getAsString() + " x Rs " + line.get("fld_rate").getAsString()
                    + "  discount " + line.get("fld_discount").getAsString() + "%  = Rs " + line.get("fld_product_amt").getAsString());
        }
        rows.add("");
        rows.add("Total quantity: " + order.get("fld_total_qty").getAsString()
                + "   Grand total: Rs " + order.get("fld_grand_total").getAsString());
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                for (String row : rows) {
                    content.showText(row);
                    content.newLine();
                }
                content.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }
}
