/*
 * Holds one product pack, or one product's descriptive texts, depending on which constructor built
 * it. The pricing constructor fills quantity, packing, unit, GST rate and discount, while the
 * content constructor fills image path, contents, dosage, short details and Hindi and Marathi
 * texts. Fields a constructor does not set stay at Java defaults: null Strings, 0 numbers and
 * false for isChecked. The exceptions are empty and productAmount, which start as "". Quantity,
 * amount, discount and the checked flag can change through setters after construction.
 */
package com.welrolia.model;

public class ProductDetails {

	/**
	 * The empty field starts as "", and only the pricing constructor overwrites it with its
	 * argument.
	 */
	String fld_product_details_id,fld_qty,fld_packing,fld_unit,fld_product_name,empty="",fld_product_id;
	String fld_product_technical_details;
	String fld_product_contents;

	/**
	 * A primitive, so a pack built without pricing reads 0.0 rather than null.
	 */
	double fld_rate_with_gst;
	double rateWithGstCalculation;
	double fld_gst_per;
	/**
	 * An int, so a discount can only be a whole number.
	 */
	int fld_Discount;
	/**
	 * Starts at 0 and is changed only through setProductQty.
	 */
	int productQty;
	String productAmount="";

	String fld_product_dosage;
	String fld_product_path;
	String fld_product_short_details;

	/**
	 * Used by Gson, so that the field initialisers run and productAmount starts as "", not null.
	 */
	public ProductDetails() {
	}

	/**
	 * Sets only id and name, for lists that just need to show a product; every pricing field keeps
	 * its default.
	 */
	public ProductDetails(String fld_product_id, String fld_product_name) {
		this.fld_product_id=fld_product_id;
		this.fld_product_name=fld_product_name;
	}

	/**
	 * Defaults to false and is changed only through setChecked.
	 */
	boolean isChecked;
	String fld_product_content_hindi;

	/**
	 * fld_unit_id is the fourth argument but fld_unit the sixth, so callers must keep the two
	 * Strings in this order. The empty argument replaces the "" default, so passing null leaves
	 * that field null.
	 */
	public ProductDetails(String fld_product_details_id, String fld_qty,
			String fld_packing, String fld_unit_id, double fld_rate_with_gst, String fld_unit,
			String fld_product_name, String empty,
			String fld_product_id,double rateWithGstCalculation,double fld_gst_per,int fld_Discount) {
		this.fld_product_details_id = fld_product_details_id;
		this.fld_qty = fld_qty;
		this.fld_packing = fld_packing;
		this.fld_unit_id = fld_unit_id;
		this.fld_rate_with_gst = fld_rate_with_gst;
		this.fld_unit = fld_unit;
		this.fld_product_name = fld_product_name;
		this.empty = empty;
		this.fld_product_id = fld_product_id;
		this.rateWithGstCalculation = rateWithGstCalculation;
		this.fld_gst_per=fld_gst_per;
		this.fld_Discount=fld_Discount;

	}

	/**
	 * Fills only descriptive and language fields, so the rate, GST and discount all read 0 for a
	 * pack built this way.
	 */
	public ProductDetails(String fld_product_id,
			String fld_product_name, String fld_product_path,
			String fld_product_contents, String fld_product_dosage, String fld_product_short_details,String fld_product_content_hindi, String fld_product_content_marathi) {

		this.fld_product_id=fld_product_id;
		this.fld_product_name=fld_product_name;
		this.fld_product_path=fld_product_path;
		this.fld_product_contents=fld_product_contents;
		this.fld_product_dosage=fld_product_dosage;
		this.fld_product_short_details=fld_product_short_details;
		this.fld_product_content_hindi=fld_product_content_hindi;
		this.fld_product_content_marathi=fld_product_content_marathi;

	}

	/**
	 * Is "" until setProductAmount is called, and afterwards it returns exactly what was stored,
	 * null included.
	 */
	public String getProductAmount() {
		return productAmount;
	}

	public int getFld_Discount() {
		return fld_Discount;
	}

	public void setFld_Discount(int fld_Discount) {
		this.fld_Discount = fld_Discount;
	}

	public void setProductAmount(String productAmount) {
		this.productAmount = productAmount;
	}

	public int getProductQty() {
		return productQty;
	}

	public void setProductQty(int productQty) {
		this.productQty = productQty;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public double getRateWithGstCalculation() {
		return rateWithGstCalculation;
	}

	public double getFld_gst_per() {
		return fld_gst_per;
	}

	public String getFld_product_details_id() {
		return fld_product_details_id;
	}

	public String getFld_qty() {
		return fld_qty;
	}

	public String getFld_packing() {
		return fld_packing;
	}

	public String getFld_unit_id() {
		return fld_unit_id;
	}

	/**
	 * Set only by the pricing constructor, so it is null for packs built any other way.
	 */
	String fld_unit_id;

	/**
	 * Boxes the primitive rate, so the result is never null and reads 0.0 when no rate was given.
	 */
	public Double getFld_rate_with_gst() {
		return fld_rate_with_gst;
	}

	public String getFld_unit() {
		return fld_unit;
	}

	public String getFld_product_content_hindi() {
		return fld_product_content_hindi;
	}

	public void setFld_product_content_hindi(String fld_product_content_hindi) {
		this.fld_product_content_hindi = fld_product_content_hindi;
	}

	public String getFld_product_content_marathi() {
		return fld_product_content_marathi;
	}

	public void setFld_product_content_marathi(String fld_product_content_marathi) {
		this.fld_product_content_marathi = fld_product_content_marathi;
	}

	String fld_product_content_marathi;

	/**
	 * Returns the product name, so widgets that call toString on a list of packs display their
	 * names.
	 */
	@Override
	public String toString() {

		return fld_product_name;
	}

	public String getFld_product_id() {
		return fld_product_id;
	}

	public String getFld_product_name() {
		return fld_product_name;
	}

	public void setFld_product_id(String fld_product_id) {
		this.fld_product_id = fld_product_id;
	}

	public void setFld_product_name(String fld_product_name) {
		this.fld_product_name = fld_product_name;
	}

	public String getFld_product_path() {
		return fld_product_path;
	}

	public void setFld_product_path(String fld_product_path) {
		this.fld_product_path = fld_product_path;
	}

	public String getFld_product_technical_details() {
		return fld_product_technical_details;
	}

	public void setFld_product_technical_details(
			String fld_product_technical_details) {
		this.fld_product_technical_details = fld_product_technical_details;
	}

	public String getFld_product_contents() {
		return fld_product_contents;
	}

	public void setFld_product_contents(String fld_product_contents) {
		this.fld_product_contents = fld_product_contents;
	}

	public String getFld_product_dosage() {
		return fld_product_dosage;
	}

	public void setFld_product_dosage(String fld_product_dosage) {
		this.fld_product_dosage = fld_product_dosage;
	}

	public String getFld_product_short_details() {
		return fld_product_short_details;
	}
	
}
