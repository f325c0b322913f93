package com.welrolia.model;

/**
 * Employee with an id and name; toString returns the name for list display.
 */
public class Employee {
    String empId, empName;

    public String getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    @Override
    public String toString() {
        return empName;
    }
}
