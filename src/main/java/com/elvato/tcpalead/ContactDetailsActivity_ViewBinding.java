/*
 * Binds ContactDetailsActivity's annotated views and click handlers to views under a source view,
 * then releases them. The constructor finds each required view by id, casts it into the target's
 * matching field, and attaches debounced listeners. Those listeners send block, report and close
 * taps to the activity's handlers. unbind clears every field and listener once; calling it again
 * throws.
 */
package com.elvato.tcpalead;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ContactDetailsActivity_ViewBinding<T extends ContactDetailsActivity> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so that unbind can remove the listeners set in the constructor.
   */
  private View blockCallerLabelView;
  private View fileCallerLabelView;
  private View closeButtonView;

  @UiThread
  public ContactDetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has the wrong type; the
    // string names the field in that failure.
    target.avatarImage = Utils.findRequiredViewAsType(source, R.id.contact_details_avatar_image, "field 'avatarImage'", ImageView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_name_label, "field 'nameLabel'", TextView.class);
    target.phoneLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_phone_label, "field 'phoneLabel'", TextView.class);
    target.numBlocksLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_num_blocks, "field 'numBlocksLabel'", TextView.class);
    target.numLookupsLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_num_lookups, "field 'numLookupsLabel'", TextView.class);
    target.numReportsLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_num_reports, "field 'numReportsLabel'", TextView.class);
    target.blockCaller = Utils.findRequiredViewAsType(source, R.id.contact_details_block_caller, "field 'blockCaller'", ImageView.class);
    target.fileCaller = Utils.findRequiredViewAsType(source, R.id.contact_details_file_caller, "field 'fileCaller'", ImageView.class);
    target.locationLabel = Utils.findRequiredViewAsType(source, R.id.contact_details_location_label, "field 'locationLabel'", TextView.class);
    // The block label is both a field and the block or approve click target, so it is found once,
    // then cast and wired.
    View view = Utils.findRequiredView(source, R.id.contact_details_block_caller_label, "field 'btnBlockCaller' and method 'onBlockCallerPressed'");
    target.btnBlockCaller = Utils.castView(view, R.id.contact_details_block_caller_label, "field 'btnBlockCaller'", TextView.class);
    blockCallerLabelView = view;
    // The debouncing listener filters rapid repeat taps before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBlockCallerPressed();
      }
    });
    // The file-caller label is handled the same way as the block label, with a field plus a click
    // handler.
    view = Utils.findRequiredView(source, R.id.contact_details_file_caller_label, "field 'btnFileCaller' and method 'onFileCallerPressed'");
    target.btnFileCaller = Utils.castView(view, R.id.contact_details_file_caller_label, "field 'btnFileCaller'", TextView.class);
    fileCallerLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFileCallerPressed();
      }
    });
    // The close button has no field and is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.contact_details_btn_close, "method 'onBtnClosePressed'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBtnClosePressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the activity's view fields so it no longer refers to the layout.
    target.avatarImage = null;
    target.nameLabel = null;
    target.phoneLabel = null;
    target.numBlocksLabel = null;
    target.numLookupsLabel = null;
    target.numReportsLabel = null;
    target.blockCaller = null;
    target.fileCaller = null;
    target.locationLabel = null;
    target.btnBlockCaller = null;
    target.btnFileCaller = null;

    // Removing the listeners drops the anonymous classes' references to the target.
    blockCallerLabelView.setOnClickListener(null);
    blockCallerLabelView = null;
    fileCallerLabelView.setOnClickListener(null);
    fileCallerLabelView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    this.target = null;
  }
}
