package com.elvato.tcpalead.models;

import io.realm.RealmObject;
import io.realm.annotations.Required;

/**
 * Marks a phone number as spam.
 */
public class SpamEntry extends RealmObject {
    @Required
    public String phone;
}
