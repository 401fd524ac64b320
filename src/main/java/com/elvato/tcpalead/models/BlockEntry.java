package com.elvato.tcpalead.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Stored per phone number: whether it is blocked and how many times it was blocked.
 */
public class BlockEntry extends RealmObject {
    @Required
    public String phone;
    public boolean blocked;
    public int numOfBlocks;
}
