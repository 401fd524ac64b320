/*
 * Binds TutorialTOSActivity's web view and sends clicks on the agree button to onBtnAgreeClicked.
 * unbind removes that listener, drops the references and throws if it is called a second time.
 */
package com.elvato.tcpalead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialTOSActivity_ViewBinding<T extends TutorialTOSActivity> implements Unbinder {
  protected T target;

  private View btnAgreeView;

  @UiThread
  public TutorialTOSActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.tutorial_tos_web_view, "field 'webView'", WebView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tutorial_tos_btn_agree, "method 'onBtnAgreeClicked'");
    btnAgreeView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one, so a quick double tap calls onBtnAgreeClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnAgreeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    // Removing the listener stops clicks from calling into the target after unbind.
    btnAgreeView.setOnClickListener(null);
    btnAgreeView = null;

    this.target = null;
  }
}
