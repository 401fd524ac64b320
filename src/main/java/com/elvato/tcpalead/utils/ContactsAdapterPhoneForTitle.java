/*
 * A contact list adapter that swaps the two text lines: the formatted phone number becomes the
 * title and the full name becomes the description. Missing values fall back to the same
 * unknown-title and unknown-description strings as in the base class. Avatar handling and clicks
 * are inherited from the base class unchanged.
 */
package com.elvato.tcpalead.utils;

import android.telephony.PhoneNumberUtils;

import com.elvato.tcpalead.R;
import com.elvato.tcpalead.models.ContactModel;

import java.util.List;

public class ContactsAdapterPhoneForTitle extends ContactsAdapterBase {
    public ContactsAdapterPhoneForTitle(List<ContactModel> contacts) {
        super(contacts);
    }

    @Override
    public void applyTitleAndDescription(ContactsAdapterViewHolder holder, ContactModel m) {
        String t = m.getPhone();
        if (t != null) {
            String formattedPhone = PhoneNumberUtils.formatNumber(t);
            holder.title.setText(formattedPhone);
        } else {
            holder.title.setText(R.string.contact_cell_unknown_title);
        }
        String d = m.getFullName();
        if (d != null) {
            holder.description.setText(d);
        } else {
            holder.description.setText(R.string.contact_cell_unknown_description);
        }
    }
}
