/*
 * Product category with an id, a name and its products, each field bound to the snake_case JSON
 * key named in its annotation.
 */
package com.welrolia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category {

    @SerializedName("fld_category_id")
    @Expose
    private String fldCategoryId;
    @SerializedName("fld_category_name")
    @Expose
    private String fldCategoryName;
    /**
     * Starts as null, so a category read without a "products" key returns null from getProducts,
     * not an empty list.
     */
    @SerializedName("products")
    @Expose
    private ArrayList<Product> products = null;

    public String getFldCategoryId() {
        return fldCategoryId;
    }

    public void setFldCategoryId(String fldCategoryId) {
        this.fldCategoryId = fldCategoryId;
    }

    public String getFldCategoryName() {
        return fldCategoryName;
    }

    public void setFldCategoryName(String fldCategoryName) {
        this.fldCategoryName = fldCategoryName;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

}
