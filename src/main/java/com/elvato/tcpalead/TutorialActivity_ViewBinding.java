/*
 * Binds TutorialActivity's annotated fields. The constructor looks up the three views in the
 * source view and resolves the five colors against the context's resources and theme. unbind
 * clears the view references and detaches from the target. The constructor must run on the UI
 * thread, and a binding can be unbound only once; a second call throws.
 */
package com.elvato.tcpalead;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TutorialActivity_ViewBinding<T extends TutorialActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TutorialActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws an exception naming the field if the id is missing from the layout.
    target.bottomMountView = Utils.findRequiredView(source, R.id.tutorial_bottom_mount, "field 'bottomMountView'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.tutorial_view_pager, "field 'viewPager'", ViewPager.class);
    target.swipeLeftLabel = Utils.findRequiredViewAsType(source, R.id.tutorial_swipe_left_label, "field 'swipeLeftLabel'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.tutorialColor0 = Utils.getColor(res, theme, R.color.tutorialColor0);
    target.tutorialColor1 = Utils.getColor(res, theme, R.color.tutorialColor1);
    target.tutorialColor2 = Utils.getColor(res, theme, R.color.tutorialColor2);
    target.tutorialColor3 = Utils.getColor(res, theme, R.color.tutorialColor3);
    target.tutorialColor4 = Utils.getColor(res, theme, R.color.tutorialColor4);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The colors are plain ints and are left as they are; only the view references are cleared.
    target.bottomMountView = null;
    target.viewPager = null;
    target.swipeLeftLabel = null;

    this.target = null;
  }
}
