/*
 * A stored Realm record pairing a phone number with a count in numOfReports. The realmGet$ and
 * realmSet$ methods read and write the public fields directly, as ReportEntryRealmProxyInterface
 * requires.
 */
package com.elvato.tcpalead.models;

import io.realm.ReportEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class ReportEntry extends RealmObject implements ReportEntryRealmProxyInterface {
    @Required
    public String phone;
    public int numOfReports;

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    public int realmGet$numOfReports() {
        return numOfReports;
    }

    public void realmSet$numOfReports(int value) {
        numOfReports = value;
    }
}
