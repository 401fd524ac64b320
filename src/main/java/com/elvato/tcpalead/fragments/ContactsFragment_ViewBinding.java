/*
 * Fills ContactsFragment's list, no-match label and progress bar from the fragment's inflated view
 * at construction, and stops with an error if any id is missing or holds another view type. unbind
 * clears the three fields and the target, after which a second unbind throws.
 */
package com.elvato.tcpalead.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

/**
 * Binds the contacts list, its no-match label and its progress bar.
 */
public class ContactsFragment_ViewBinding<T extends ContactsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife puts the quoted field description in the error message when the view cannot be
    // found or cast.
    target.contactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_fragment_recycler_view, "field 'contactsRecyclerView'", RecyclerView.class);
    target.noMatchFoundLabel = Utils.findRequiredViewAsType(source, R.id.contacts_fragment_no_match_found, "field 'noMatchFoundLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.contacts_fragment_progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactsRecyclerView = null;
    target.noMatchFoundLabel = null;
    target.progressBar = null;

    // Clearing the target is what the null check above relies on to reject a repeated unbind.
    this.target = null;
  }
}
