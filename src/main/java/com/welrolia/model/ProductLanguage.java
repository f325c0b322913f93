package com.welrolia.model;

/**
 * A product's name and HTML description in one language.
 */
public class ProductLanguage {

    private String language, productName, productDescription;

    public String getLanguage() {
        return language;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }
}
