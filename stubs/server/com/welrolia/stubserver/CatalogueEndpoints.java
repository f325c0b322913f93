package com.welrolia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

/** The product catalogue (categories with their products) and each product's text per language. */
class CatalogueEndpoints {

    static void register(StubServer server) {
        server.on("get_category_product_details", params -> server.db.getAsJsonArray("catalogue"));
        server.on("getProductDetailsByProductId", params -> {
            String productId = params.get("productId");
            boolean known = false;
            for (JsonElement category : server.db.getAsJsonArray("catalogue")) {
                for (JsonElement product : category.getAsJsonObject().getAsJsonArray("product")) {
                    known |= product.getAsJsonObject().get("fld_product_id").getAsString().equals(productId);
                }
            }
            if (!known) {
                return StubServer.envelope(false, "No product with id " + productId, null);
            }
            JsonArray languages = new JsonArray();
            for (JsonElement language : server.db.getAsJsonArray("productLanguages")) {
                if (language.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                    languages.add(language);
                }
            }
            return StubServer.envelope(true, languages.size() + " languages", languages);
        });
    }
}
