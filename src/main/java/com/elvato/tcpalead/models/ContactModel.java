package com.elvato.tcpalead.models;

import android.graphics.Bitmap;

/**
 * One phone number, with the contact's id, name and avatar when the number belongs to a contact.
 */
public class ContactModel {
    /**
     * Always given; the other fields stay null for a number that belongs to no contact.
     */
    private String phone;
    private String id = null;
    private String name = null;
    private Bitmap avatarImage = null;

    public ContactModel(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Null when no name was set.
     */
    public String getFullName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getAvatarImage() {
        return avatarImage;
    }

    public void setAvatarImage(Bitmap avatarImage) {
        this.avatarImage = avatarImage;
    }
}
