/*
 * Read-only holder for one ordered product: its packing, image path, name, quantity, amount, rate
 * and discount, all as unparsed strings read through getters.
 */
package com.welrolia.model;

/**
 * One line of an order, as getOrderList sends it inside each order.
 */
public class OrderDetail {

    /**
     * Package-private with no setters, so only code in this package or mapping that writes fields
     * directly can fill them.
     */
    String fld_packing, fld_product_path, fld_product_name, fld_qty, fld_product_amt, fld_rate, fld_discount;

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_product_amt() {
        return fld_product_amt;
    }

    public String getFld_rate() {
        return fld_rate;
    }

    public String getFld_discount() {
        return fld_discount;
    }
}
