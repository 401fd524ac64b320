package com.elvato.tcpalead.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Counts lookups for each phone number.
 */
public class LookupEntry extends RealmObject {
    @Required
    public String phone;
    public int numOfLookups;
}
