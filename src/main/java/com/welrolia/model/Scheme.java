package com.welrolia.model;

/**
 * No setters, and the fields are package-private. Values come only from code in this package or
 * from reflection.
 */
public class Scheme {

	String fld_image,fld_remark;

	public String getFld_image() {
		return fld_image;
	}

	public String getFld_remark() {
		return fld_remark;
	}
	
}
