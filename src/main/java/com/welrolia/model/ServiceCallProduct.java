/*
 * Holds a product's id and name for the enquiry screen. Both are set once in the constructor, and
 * toString returns the name so list widgets show it.
 */
package com.welrolia.model;

/**
 * A product of the enquiry screen's getServiceCallProducts answer: id and name.
 */
public class ServiceCallProduct {

	String fld_product_id, fld_product_name;

	public ServiceCallProduct(String fld_product_id,String fld_product_name) {
		
		this.fld_product_id=fld_product_id;
		this.fld_product_name=fld_product_name;
		
		
	}

	public String getFld_product_id() {
		return fld_product_id;
	}

	public String getFld_product_name() {
		return fld_product_name;
	}
	
	/**
	 * Returns "" when the name is null, so a list widget shows a blank row instead of the text
	 * "null".
	 */
	@Override
	public String toString() {
		if(fld_product_name!=null)
		return fld_product_name;
		else
			return "";
	}
	
}
