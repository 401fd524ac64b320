/*
 * Fills TutorialPageFragment's layout, image and title fields from the page's inflated view, and
 * stops with an error if any of the three ids is missing or holds another view type. unbind nulls
 * them and the target, so the fragment keeps no views after its view is destroyed.
 */
package com.elvato.tcpalead.fragments.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

/**
 * Binds a tutorial page's background, image and title.
 */
public class TutorialPageFragment_ViewBinding<T extends TutorialPageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public TutorialPageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.tutorial_page_layout, "field 'layout'", ConstraintLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.tutorial_page_image, "field 'imageView'", ImageView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.tutorial_page_title, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed per binding; the fragment makes a fresh binding in each
    // onCreateView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.imageView = null;
    target.titleLabel = null;

    this.target = null;
  }
}
