/*
 * Connects a PermissionsRequestActivity to its layout. The constructor finds each required view by
 * id, casts it and stores it in the activity's fields. It also wires the open-settings button to
 * onBtnOpenSettingsClicked through a debouncing click listener and resolves
 * permissionsDeniedColor. unbind reverses this by clearing the fields and the click listener, and
 * it may run only once per binding.
 */
package com.elvato.tcpalead;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PermissionsRequestActivity_ViewBinding<T extends PermissionsRequestActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener after the target's button field has been cleared.
   */
  private View viewOpenSettings;

  @UiThread
  public PermissionsRequestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when the id is absent from source, so a layout missing any of
    // these views fails at bind time.
    target.layout = Utils.findRequiredViewAsType(source, R.id.permission_layout, "field 'layout'", ConstraintLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.permission_page_image, "field 'image'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.permission_page_text_label, "field 'titleLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.permission_button_open_settings, "field 'btnOpenSettings' and method 'onBtnOpenSettingsClicked'");
    target.btnOpenSettings = Utils.castView(view, R.id.permission_button_open_settings, "field 'btnOpenSettings'", Button.class);
    viewOpenSettings = view;
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a burst of
    // taps calls onBtnOpenSettingsClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnOpenSettingsClicked();
      }
    });
    target.mount = Utils.findRequiredView(source, R.id.permission_bottom_mount, "field 'mount'");

    final Context context = source.getContext();
    final Resources res = context.getResources();
    final Resources.Theme theme = context.getTheme();

    // The color is resolved through the source view's resources and theme.
    target.permissionsDeniedColor = Utils.getColor(res, theme, R.color.permissionsDeniedColor);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target also acts as the bound flag: it is nulled at the end of unbind, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.image = null;
    target.titleLabel = null;
    target.btnOpenSettings = null;
    target.mount = null;

    viewOpenSettings.setOnClickListener(null);
    viewOpenSettings = null;

    this.target = null;
  }
}
