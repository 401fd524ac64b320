/*
 * Binds the report next button to a ReportFragmentBase. The button is stored in the fragment's
 * btnNext field and gets a debounced click listener that calls onBtnNextPressed. Subclass bindings
 * extend this class: they call its constructor first and its unbind before clearing their own
 * fields.
 */
package com.elvato.tcpalead.fragments.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class ReportFragmentBase_ViewBinding<T extends ReportFragmentBase> implements Unbinder {
    //region Protected Fields
    protected T target;
    //endregion

    //region Private Fields
    private View nextButtonView;
    //endregion

    //region Constructors
    @UiThread
    public ReportFragmentBase_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.report_btn_next, "field 'btnNext' and method 'onBtnNextPressed'");
        target.btnNext = Utils.castView(view, R.id.report_btn_next, "field 'btnNext'", Button.class);
        // Kept here so unbind can still detach the listener after the fragment's field has been
        // cleared.
        nextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnNextPressed();
            }
        });
    }
    //endregion

    //region Public Methods
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnNext = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;

        this.target = null;
    }
    //endregion
}
