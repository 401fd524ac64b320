/*
 * A stored Realm record of one phone number's block state: a blocked flag and a count in
 * numOfBlocks. The realmGet$ and realmSet$ pairs read and write the public fields directly, as
 * BlockEntryRealmProxyInterface requires.
 */
package com.elvato.tcpalead.models;

import io.realm.BlockEntryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Required;

public class BlockEntry extends RealmObject implements BlockEntryRealmProxyInterface {
    @Required
    public String phone;
    public boolean blocked;
    public int numOfBlocks;

    public String realmGet$phone() {
        return phone;
    }

    public void realmSet$phone(String value) {
        phone = value;
    }

    public int realmGet$numOfBlocks() {
        return numOfBlocks;
    }

    public void realmSet$numOfBlocks(int value) {
        numOfBlocks = value;
    }

    public boolean realmGet$blocked() {
        return blocked;
    }

    public void realmSet$blocked(boolean value) {
        blocked = value;
    }
}
