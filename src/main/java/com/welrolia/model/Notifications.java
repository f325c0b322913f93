/*
 * Holds one notification's id, title and message, plus its date and time as separate strings, each
 * read and written through plain accessors.
 */
package com.welrolia.model;

public class Notifications {

    /**
     * Date and time are kept exactly as the setters received them, with no parsing, so their
     * format is whatever the caller supplied. The id has a setter but no getter.
     */
    private String fld_notification_id, fld_title, fld_message, notificationDate, notificationTime;

    public void setFld_notification_id(String fld_notification_id) {
        this.fld_notification_id = fld_notification_id;
    }

    public String getFld_title() {
        return fld_title;
    }

    public void setFld_title(String fld_title) {
        this.fld_title = fld_title;
    }

    public String getFld_message() {
        return fld_message;
    }

    public void setFld_message(String fld_message) {
        this.fld_message = fld_message;
    }

    public String getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(String notificationDate) {
        this.notificationDate = notificationDate;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
