/*
 * Expense type with an id and name bound to annotated JSON keys, plus a numeric amount.
 */
package com.welrolia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpenseParameters {

    @SerializedName("fld_exp_id")
    @Expose
    private String fldExpId;
    @SerializedName("fld_exp_name")
    @Expose
    private String fldExpName;

    /**
     * Unannotated, so Gson maps it from a key spelled exactly "Amount"; it stays 0.0 when that key
     * is absent.
     */
    private double Amount;

    public String getFldExpId() {
        return fldExpId;
    }

    public void setFldExpId(String fldExpId) {
        this.fldExpId = fldExpId;
    }

    public String getFldExpName() {
        return fldExpName;
    }

    public void setFldExpName(String fldExpName) {
        this.fldExpName = fldExpName;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }
}
