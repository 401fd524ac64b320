/*
 * Connects the lookup screen's no-match label, call list, empty-table layout, progress bar and
 * progress layout to fields of a LookupFragment, and clears those five fields again. The
 * constructor looks up each view by id in the given root view and casts it to the field's type.
 * unbind must run exactly once afterwards, because a second call finds the target already null and
 * throws.
 */
package com.elvato.tcpalead.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class LookupFragment_ViewBinding<T extends LookupFragment> implements Unbinder {
  //region Protected Fields
  protected T target;

  //endregion

  //region Constructors
  @UiThread
  public LookupFragment_ViewBinding(final T target, View source) {
    // Kept so unbind can reach the same fragment. It is set to null at the end of unbind, and that
    // null is what the repeat-unbind check tests.
    this.target = target;

    // Each required lookup fails at once if the layout lacks the id or the view has another type.
    // A renamed or retyped view therefore shows up here rather than as a null later on.
    target.noMatchFoundLabel = Utils.findRequiredViewAsType(source, R.id.lookup_fragment_no_match_found_label, "field 'noMatchFoundLabel'", TextView.class);
    target.callsRecyclerView = Utils.findRequiredViewAsType(source, R.id.lookup_fragment_recycler_view, "field 'callsRecyclerView'", RecyclerView.class);
    target.emptyTableLayout = Utils.findRequiredViewAsType(source, R.id.lookup_fragment_empty_table_layout, "field 'emptyTableLayout'", ConstraintLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.lookup_fragment_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.lookup_fragment_progress_bar_layout, "field 'progressBarLayout'", ConstraintLayout.class);
  }
  //endregion

  //region Public Methods
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.noMatchFoundLabel = null;
    target.callsRecyclerView = null;
    target.emptyTableLayout = null;
    target.progressBar = null;
    target.progressBarLayout = null;

    this.target = null;
  }
  //endregion
}
