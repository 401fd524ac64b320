/*
 * Connects SubmitReportFragment's views and click handlers to an inflated layout, on top of the
 * bindings made by ReportFragmentBase_ViewBinding. The constructor looks up the recycler view, the
 * disclaimer label and the notes field by id and stores them in the fragment's fields. Utils fails
 * if any required view is absent. Two listeners forward taps to onDisclaimerLabelClicked and
 * closeKeyboard. The views that carry them are kept so that unbind can detach the listeners and
 * null the fields.
 */
package com.elvato.tcpalead.fragments.report;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class SubmitReportFragment_ViewBinding<T extends SubmitReportFragment> extends ReportFragmentBase_ViewBinding<T> {

    /**
     * These fields hold the views that carry click listeners, so that unbind can remove those
     * listeners.
     */
    private View view2131231023;
    private View view2131231025;

    @UiThread
    public SubmitReportFragment_ViewBinding(final T target, View source) {
        super(target, source);

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.report_submit_recycler_view, "field 'recyclerView'", RecyclerView.class);

        // One lookup serves both the field and the click handler. That is why the description
        // string names both, for use in the error message.
        View view = Utils.findRequiredView(source, R.id.report_submit_disclaimer_label, "field 'disclaimerLabel' and method 'onDisclaimerLabelClicked'");
        target.disclaimerLabel = Utils.castView(view, R.id.report_submit_disclaimer_label, "field 'disclaimerLabel'", TextView.class);
        view2131231023 = view;
        // DebouncingOnClickListener ignores a click that arrives right after another one, so a
        // quick double tap toggles the disclaimer only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDisclaimerLabelClicked();
            }
        });

        target.extraEdit = Utils.findRequiredViewAsType(source, R.id.report_submit_extra_edit, "field 'extraEdit'", EditText.class);

        view = Utils.findRequiredView(source, R.id.report_submit_layout, "method 'closeKeyboard'");
        view2131231025 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeKeyboard();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;

        // The parent's bindings are released before this class clears its own fields and
        // listeners.
        super.unbind();
        target.recyclerView = null;
        target.disclaimerLabel = null;
        target.extraEdit = null;

        view2131231023.setOnClickListener(null);
        view2131231023 = null;
        view2131231025.setOnClickListener(null);
        view2131231025 = null;
    }
}
