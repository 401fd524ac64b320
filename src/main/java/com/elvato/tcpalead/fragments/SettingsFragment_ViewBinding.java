/*
 * Binds the settings screen. The phone label view goes into a field of the SettingsFragment, and
 * the phone label plus seven other views each get a debounced click listener that calls one
 * handler on the fragment. Every clickable view is also kept in a private field here, because
 * unbind needs them to detach the listeners and the fragment holds no reference to most of them.
 * Construct once per inflated view, then call unbind exactly once; a second call throws.
 */
package com.elvato.tcpalead.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  //region Protected Fields
  protected T target;
  //endregion

  //region Private Fields
  private View phoneLabelView;
  /**
   * Held only so unbind can remove the click listener. Unlike the phone label, none of these views
   * is stored on the fragment.
   */
  private View clearDataView;
  private View touView;
  private View facebookView;
  private View webView;
  private View mailView;
  private View faqView;
  private View rateUsView;
  //endregion

  //region Constructors
  @UiThread
  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for every lookup, so each view is saved into its own field before the
    // variable is overwritten.
    View view;
    // The phone label serves both as a field and as a click source. It is found once and then
    // cast, and the error text for a missing id names both uses.
    view = Utils.findRequiredView(source, R.id.settings_phone_label, "field 'phoneLabel' and method 'onPhoneLabelClicked'");
    target.phoneLabel = Utils.castView(view, R.id.settings_phone_label, "field 'phoneLabel'", TextView.class);
    phoneLabelView = view;
    // The debounced listener ignores a tap that arrives before the previous debounced click has
    // been handled, so a quick double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPhoneLabelClicked();
      }
    });
    // Views bound only for clicks are looked up without a cast, since the fragment never receives
    // them as fields.
    view = Utils.findRequiredView(source, R.id.settings_btn_clear_data, "method 'onClearDataPressed'");
    clearDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearDataPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_tou, "method 'onTOUClicked'");
    touView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTOUClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_facebook, "method 'onFacebookClicked'");
    facebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_web, "method 'onWebClicked'");
    webView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWebClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_mail, "method 'onMailClicked'");
    mailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_faq, "method 'onFAQClicked'");
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFAQClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_label_rate_us, "method 'onRateUsClicked'");
    rateUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateUsClicked();
      }
    });
  }
  //endregion

  //region Public Methods
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's field and then every listener leaves no path from the views back to
    // the fragment.
    target.phoneLabel = null;

    phoneLabelView.setOnClickListener(null);
    phoneLabelView = null;
    clearDataView.setOnClickListener(null);
    clearDataView = null;
    touView.setOnClickListener(null);
    touView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    webView.setOnClickListener(null);
    webView = null;
    mailView.setOnClickListener(null);
    mailView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    rateUsView.setOnClickListener(null);
    rateUsView = null;

    this.target = null;
  }
  //endregion
}
