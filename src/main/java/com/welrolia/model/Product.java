/*
 * Holds one product as it arrives from outside, with ids, prices, packing, category, GST
 * percentage and its list of packs, none of which have setters. Only bundle, quantity, extra
 * discount and amount can be changed from code. Most String getters turn a null field into "", so
 * callers can show or join the values without null checks.
 */
package com.welrolia.model;

import java.util.ArrayList;

public class Product {

	long fld_product_id;
	String fld_category_id;
	String fld_subcategory_id;
	String fld_product_mrp;
	String fld_rate;
	String fld_discount;
	String fld_packing;
	String fld_product_name;
	String fld_packing_size;
	/**
	 * Starts as "", but the getter still maps a null to "" in case the field is overwritten with
	 * null.
	 */
	String fld_altername_measurement="";
	String fld_category_name;
	/**
	 * Whole-number percentage; it reads 0 when no value was ever set.
	 */
	int fld_gst_per;
	/**
	 * Starts as "", and its getter also hides a plain zero.
	 */
	String productExtraDiscount="";
	String productAmount="";
	int productQty;

	/**
	 * The product's packs, from the "productDetails" key; null when the answer has none.
	 */
	public ArrayList<ProductDetails> getProductDetails() {
		return productDetails;
	}

	ArrayList<ProductDetails> productDetails;

	/**
	 * Defaults to 0 and is the only filled-in field that code can also change through a setter.
	 */
	int fld_product_bundle=0;

	public String getFld_category_name() {
		return fld_category_name;
	}

	public int getFld_gst_per() {
		return fld_gst_per;
	}

	public int getFld_product_bundle() {
		return fld_product_bundle;
	}

	public void setFld_product_bundle(int fld_product_bundle) {
		this.fld_product_bundle = fld_product_bundle;
	}

	public String getFld_packing_size() {
		return fld_packing_size;
	}

	public String getFld_altername_measurement() {

		if(fld_altername_measurement!=null)
			return fld_altername_measurement;
		else
			return "";

	}

	public int getProductQty() {
		return productQty;
	}

	public void setProductQty(int productQty) {
		this.productQty = productQty;
	}

	public String getProductExtraDiscount() {
		// The trim lets " 0 " count as zero too, so it returns "", while "5" is returned as it is.
		// Only the exact text "0" is hidden, so "0.0" still comes back unchanged.
		if(productExtraDiscount!=null && !productExtraDiscount.trim().equals("0"))
			return productExtraDiscount;
		else return "";
	}

	public void setProductExtraDiscount(String productExtraDiscount) {
		this.productExtraDiscount = productExtraDiscount;
	}

	public String getProductAmount() {
        // Maps null to "", which can happen when a caller passes null to setProductAmount.
        if(productAmount!=null)
        return productAmount;
        else
            return "";
	}

	public void setProductAmount(String productAmount) {
		this.productAmount = productAmount;
	}

	public String getFld_discount() {

		if(fld_discount!=null)
			return fld_discount;
		else
			return "";


	}

	public String getFld_rate() {

		if(fld_rate!=null)
			return fld_rate;
		else
			return "";

	}

	/**
	 * A primitive, so a product with no id reads 0 rather than null.
	 */
	public long getFld_product_id() {
		return fld_product_id;
	}

	public String getFld_packing() {

		if(fld_packing!=null)
			return fld_packing;
		else
			return "";

	}

	public String getFld_product_name() {
		if(fld_product_name!=null)
			return fld_product_name;
		else
			return "";
	}

	public String getFld_product_mrp() {
		if(fld_product_mrp!=null)
			return fld_product_mrp;
		else
			return "";
	}
	
	public String getFld_category_id() {
		if(fld_category_id!=null)
			return fld_category_id;
		else
			return "";
	}
	
	public String getFld_subcategory_id() {
		if(fld_subcategory_id!=null)
			return fld_subcategory_id;
		else
			return "";
	}
}
