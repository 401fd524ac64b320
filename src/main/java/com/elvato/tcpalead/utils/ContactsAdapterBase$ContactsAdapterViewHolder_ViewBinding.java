/*
 * Binds a contact cell's avatar, title and description views into a ContactsAdapterViewHolder and
 * clears them again on unbind. Every lookup is required, so a layout missing one of the ids fails
 * at bind time. unbind throws if the bindings were already cleared.
 */
package com.elvato.tcpalead.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class ContactsAdapterBase$ContactsAdapterViewHolder_ViewBinding<T extends ContactsAdapterBase.ContactsAdapterViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public ContactsAdapterBase$ContactsAdapterViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, R.id.contact_cell_avatar, "field 'avatar'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.contact_cell_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.contact_cell_description, "field 'description'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.avatar = null;
        target.title = null;
        target.description = null;

        // Setting target to null marks the binding as cleared, which the check above relies on.
        this.target = null;
    }
}
