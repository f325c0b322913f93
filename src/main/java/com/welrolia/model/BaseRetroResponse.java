/*
 * Generic response envelope holding a message, a status flag and one result of the parameter type.
 */
package com.welrolia.model;

public class BaseRetroResponse<model> {

    private String message;
    private boolean status;
    private model result;


    public String getMessage() {
        return message;
    }

    public boolean getStatus() {
        return status;
    }

    public model getResult() {
        return result;
    }
}
