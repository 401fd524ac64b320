/*
 * A stored Realm record pairing a phone number with a count in numOfLookups. The realmGet$ and
 * realmSet$ methods read and write the public fields directly, as LookupEntryRealmProxyInterface
 * requires.
 */
package com.elvato.tcpalead.models;

import io.realm.LookupEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class LookupEntry extends RealmObject implements LookupEntryRealmProxyInterface {
    @Required
    public String phone;
    public int numOfLookups;

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    public int realmGet$numOfLookups() {
        return numOfLookups;
    }

    public void realmSet$numOfLookups(int value) {
        numOfLookups = value;
    }
}
