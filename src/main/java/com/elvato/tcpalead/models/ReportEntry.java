package com.elvato.tcpalead.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Counts reports for each phone number.
 */
public class ReportEntry extends RealmObject {
    @Required
    public String phone;
    public int numOfReports;
}
