/*
 * Binds FullscreenWebActivity's web view field and its close handler to views under a source view,
 * and releases them in unbind. The constructor casts the web view into the target's field and
 * wires the close button to a debounced listener that calls onBtnCloseClicked. unbind clears both,
 * and a second call throws.
 */
package com.elvato.tcpalead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FullscreenWebActivity_ViewBinding<T extends FullscreenWebActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove the close listener.
   */
  private View closeButtonView;

  @UiThread
  public FullscreenWebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Fails at bind time if the layout has no view with this id or the view is not a WebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.fullscreen_web_content_view, "field 'webView'", WebView.class);
    View view = Utils.findRequiredView(source, R.id.web_view_btn_close, "method 'onBtnCloseClicked'");
    closeButtonView = view;
    // The debouncing listener filters rapid repeat taps before the close handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind sets target to null at its end, so any repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.webView = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
