/*
 * Connects ReportActivity's @BindView fields and @OnClick methods to the views of its layout. The
 * constructor looks up each required view, assigns it to the target's field, and wires three
 * buttons to their handler methods through debouncing click listeners, keeping those button views
 * so unbind can detach them. unbind clears the fields and listeners and may run only once.
 */
package com.elvato.tcpalead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ReportActivity_ViewBinding<T extends ReportActivity> implements Unbinder {
  /**
   * Null after unbind, which is what makes a second unbind throw.
   */
  protected T target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View postSendBtnCloseView;
  private View backBtnView;
  private View closeBtnView;

  @UiThread
  public ReportActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the view is missing or of the wrong
    // type, so a layout mismatch shows up at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.report_view_pager, "field 'viewPager'", ViewPager.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.report_name_label, "field 'nameLabel'", TextView.class);
    target.phoneLabel = Utils.findRequiredViewAsType(source, R.id.report_phone_label, "field 'phoneLabel'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.report_activity_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.report_activity_progress_bar_layout, "field 'progressBarLayout'", ConstraintLayout.class);
    target.progressLabel = Utils.findRequiredViewAsType(source, R.id.report_activity_loading_calls_label, "field 'progressLabel'", TextView.class);
    View view;
    // The close button is both a field and a click target, so it is found once and then cast for
    // the field.
    view = Utils.findRequiredView(source, R.id.post_send_btn_close, "field 'postSendCloseButton' and method 'onPostSendBtnClosePressed'");
    target.postSendCloseButton = Utils.castView(view, R.id.post_send_btn_close, "field 'postSendCloseButton'", Button.class);
    postSendBtnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostSendBtnClosePressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_btn_back, "method 'onBtnBackPressed'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_btn_close, "method 'onBtnClosePressed'");
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClosePressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second call after the bindings were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.nameLabel = null;
    target.phoneLabel = null;
    target.progressBar = null;
    target.progressBarLayout = null;
    target.progressLabel = null;
    target.postSendCloseButton = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // activity.
    postSendBtnCloseView.setOnClickListener(null);
    postSendBtnCloseView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;

    this.target = null;
  }
}
