/*
 * A stored Realm record that holds only a phone number, which @Required keeps from being null. The
 * accessor pair reads and writes the field directly.
 */
package com.elvato.tcpalead.models;

import io.realm.SpamEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class SpamEntry extends RealmObject implements SpamEntryRealmProxyInterface {
    @Required
    public String phone;

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }
}
