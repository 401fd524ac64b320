/*
 * Pairs a ContactModel with the call's time and type. The contact is fixed at construction, while
 * date and type start as null and 0 until they are set.
 */
package com.elvato.tcpalead.models;

import java.util.Date;

/**
 * One call-log row: who called, when, and the CallLog.Calls type.
 */
public class CallModel {
    private ContactModel contact;
    private Date date = null;
    private int type = 0;

    public CallModel(ContactModel contact) {
        this.contact = contact;
    }

    public ContactModel getContact() {
        return contact;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
