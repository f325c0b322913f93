/*
 * Holds one category's id, name and path together with the product packs listed under it. All of
 * it is set once through the constructor, and the class has no setters.
 */
package com.welrolia.model;

import java.util.ArrayList;

public class ProductCategory {

	String fld_category_name, fld_category_path, fld_category_id;
	private ArrayList<ProductDetails> product;
	
	/**
	 * The arguments come as id, name, path and list, which is not the order the fields are
	 * declared in.
	 */
	public ProductCategory(String fld_category_id,String fld_category_name,
			String fld_category_path,	ArrayList<ProductDetails> product)
	{		
		this.fld_category_name=fld_category_name;
		this.fld_category_path=fld_category_path;		
		this.fld_category_id=fld_category_id;
		this.product=product;
	}
	
	public String getFld_category_name() {
		return fld_category_name;
	}

	public String getFld_category_path() {
		return fld_category_path;
	}

	public String getFld_category_id() {
		return fld_category_id;
	}

	/**
	 * Returns the list that was passed in, not a copy, so changes made through it show up in the
	 * category.
	 */
	public ArrayList<ProductDetails> getProduct() {		
		return product;
	}
	
}
