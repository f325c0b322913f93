/*
 * Read-only record of one day's expense claim, with every value, amounts and date included, kept
 * as a string and exposed only through getters.
 */
package com.welrolia.model;

public class Expenses {
    /**
     * With no annotations, each field is matched to a JSON key of the same name; amounts arrive as
     * text and must be parsed before any arithmetic, and an absent key leaves its getter returning
     * null.
     */
    String
            fld_daily_tot_paid, fld_approve_amount,
            fld_daily_tot, fld_status, fld_travelling_expenses, fld_local_convenience, fld_daily_allowance, fld_boarding_expenses,
            fld_lodging_expenses, fld_postage, fld_internet_expenses,
            fld_miscellaneous_expenses, fld_expense_date, fld_travelling_mode, fld_visited_place;

    public String getFld_daily_tot_paid() {
        return fld_daily_tot_paid;
    }

    public String getFld_approve_amount() {
        return fld_approve_amount;
    }

    public String getFld_daily_tot() {
        return fld_daily_tot;
    }

    public String getFld_status() {
        return fld_status;
    }

    public String getFld_travelling_expenses() {
        return fld_travelling_expenses;
    }

    public String getFld_local_convenience() {
        return fld_local_convenience;
    }

    public String getFld_daily_allowance() {
        return fld_daily_allowance;
    }

    public String getFld_boarding_expenses() {
        return fld_boarding_expenses;
    }

    public String getFld_lodging_expenses() {
        return fld_lodging_expenses;
    }

    public String getFld_postage() {
        return fld_postage;
    }

    public String getFld_internet_expenses() {
        return fld_internet_expenses;
    }

    public String getFld_miscellaneous_expenses() {
        return fld_miscellaneous_expenses;
    }

    /**
     * The date is an unparsed string, kept in whatever format the source sends.
     */
    public String getFld_expense_date() {
        return fld_expense_date;
    }

    public String getFld_travelling_mode() {
        return fld_travelling_mode;
    }

    public String getFld_visited_place() {
        return fld_visited_place;
    }
}
