/*
 * Binds CallLogActivity's annotated fields and click handlers to views under a source view, then
 * undoes that. The constructor finds each required view by id, casts it into the target's field,
 * and wires the report and back buttons to debounced listeners that call the activity's handlers.
 * unbind clears the fields and listeners, and a second call throws.
 */
package com.elvato.tcpalead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CallLogActivity_ViewBinding<T extends CallLogActivity> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so that unbind can detach their click listeners.
   */
  private View reportButtonView;
  private View backButtonView;

  @UiThread
  public CallLogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.callsRecyclerView = Utils.findRequiredViewAsType(source, R.id.call_log_recycler_view, "field 'callsRecyclerView'", RecyclerView.class);
    // The report button serves as both a field and a click target, so it is found once, cast for
    // the field and reused for the listener.
    View view = Utils.findRequiredView(source, R.id.call_log_btn_report, "field 'btnReport' and method 'onBtnReportPressed'");
    target.btnReport = Utils.castView(view, R.id.call_log_btn_report, "field 'btnReport'", Button.class);
    reportButtonView = view;
    // The debouncing listener filters rapid repeat taps before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnReportPressed();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.lookup_activity_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.lookup_activity_progress_bar_layout, "field 'progressBarLayout'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.call_log_btn_back, "method 'onBtnBackPressed'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.callsRecyclerView = null;
    target.btnReport = null;
    target.progressBar = null;
    target.progressBarLayout = null;

    // Detaching the listeners removes the anonymous classes' references to the target.
    reportButtonView.setOnClickListener(null);
    reportButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
