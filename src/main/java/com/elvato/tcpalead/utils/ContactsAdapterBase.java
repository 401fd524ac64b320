/*
 * Shows a list of contacts in a RecyclerView, one contact_cell per entry. onBindViewHolder fills a
 * cell through applyTitleAndDescription and then sets the avatar. Subclasses override
 * applyTitleAndDescription to choose which text goes in the title and which in the description,
 * while the avatar logic stays here. One click listener, set with setItemClickListener, is
 * attached to each cell as it is created.
 */
package com.elvato.tcpalead.utils;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvato.tcpalead.R;
import com.elvato.tcpalead.models.ContactModel;

import java.util.List;

public class ContactsAdapterBase extends RecyclerView.Adapter<ContactsAdapterBase.ContactsAdapterViewHolder> {

    /**
     * This field is package-visible and read only in onCreateViewHolder, so it must be set before
     * cells are created.
     */
    View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list is stored as given, and getItemCount and onBindViewHolder read it directly.
     */
    private List<ContactModel> contacts;

    public ContactsAdapterBase(List<ContactModel> contacts) {
        this.contacts = contacts;
    }

    public class ContactsAdapterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contact_cell_avatar)
        ImageView avatar;
        @BindView(R.id.contact_cell_title)
        TextView title;
        @BindView(R.id.contact_cell_description)
        TextView description;

        public ContactsAdapterViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public ContactsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_cell, parent, false);

        itemView.setOnClickListener(itemClickListener);

        return new ContactsAdapterViewHolder(itemView);
    }

    /**
     * The title is the full name, or the unknown-title string if there is none. The description is
     * the formatted phone number, or the unknown-description string. Both lines are always
     * written, so recycled cells show no leftover text.
     */
    public void applyTitleAndDescription(ContactsAdapterViewHolder holder, ContactModel m) {
        String t = m.getFullName();
        if (t != null) {
            holder.title.setText(t);
        } else {
            holder.title.setText(R.string.contact_cell_unknown_title);
        }
        String d = m.getPhone();
        if (d != null) {
            String formattedPhone = PhoneNumberUtils.formatNumber(d);
            holder.description.setText(formattedPhone);
        } else {
            holder.description.setText(R.string.contact_cell_unknown_description);
        }
    }

    @Override
    public void onBindViewHolder(ContactsAdapterViewHolder holder, int position) {
        ContactModel m = contacts.get(position);

        applyTitleAndDescription(holder, m);

        // A missing bitmap falls back to the placeholder, so a recycled cell does not keep another
        // contact's picture.
        Bitmap img = m.getAvatarImage();
        if (img != null) {
            holder.avatar.setImageBitmap(img);
        } else {
            holder.avatar.setImageResource(R.drawable.ic_unknown_avatar);
        }
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
