/*
 * Holds a subcategory's id and name together with two lists, its products and its product packs.
 * None of these fields have setters, and toString returns the name so lists show it.
 */
package com.welrolia.model;

import java.util.ArrayList;

public class Subcategory {

	/**
	 * Returns the stored list without copying it, and it is null if no packs were ever given.
	 */
	public ArrayList<ProductDetails> getProductDetails() {
		return productDetails;
	}

	ArrayList<Product> products;

	ArrayList<ProductDetails> productDetails;

	String fld_subcategory_id,fld_subcategory_name;

	public ArrayList<Product>  getProducts() {	
		return products;
	}

	public String getFld_subcategory_id() {
		return fld_subcategory_id;
	}

	public String getFld_subcategory_name() {
		return fld_subcategory_name;
	}

	@Override
	public String toString() {
		return fld_subcategory_name;
	}	
}
