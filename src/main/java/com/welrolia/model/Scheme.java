package com.welrolia.model;

/**
 * A scheme as getSchemes sends it: an image file name and a remark.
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
