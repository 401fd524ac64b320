/*
 * Adds the scam-type list to the base next-button binding. The parent constructor runs first, and
 * unbind clears the list field last.
 */
package com.elvato.tcpalead.fragments.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class SelectReportScamTypeFragment_ViewBinding<T extends SelectReportScamTypeFragment> extends ReportFragmentBase_ViewBinding<T> {
  //region Constructors
  @UiThread
  public SelectReportScamTypeFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.report_select_scam_type_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }
  //endregion

  //region Public Methods
  @Override
  public void unbind() {
    // Captured first because super.unbind sets this.target to null.
    T target = (T) this.target;

    super.unbind();
    target.recyclerView = null;
  }
  //endregion
}
