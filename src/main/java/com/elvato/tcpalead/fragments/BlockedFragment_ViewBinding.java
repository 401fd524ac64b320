/*
 * Connects BlockedFragment's annotated fields and add-button handler to views in an inflated
 * layout, and undoes that on unbind. The constructor looks each view up by id and fails if one is
 * missing or of the wrong type. It then wires the add button to onBtnAddTapped. unbind nulls the
 * same fields and detaches the listener, and it can succeed only once per binding.
 */
package com.elvato.tcpalead.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class BlockedFragment_ViewBinding<T extends BlockedFragment> implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the binding as already released.
     */
    protected T target;

    /**
     * Kept so unbind can remove the listener after the fragment's own field has been nulled.
     */
    private View btnAddView;

    @UiThread
    public BlockedFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.blockedRecyclerView = Utils.findRequiredViewAsType(source, R.id.blocked_fragment_recycler_view, "field 'blockedRecyclerView'", RecyclerView.class);
        target.emptyTableLayout = Utils.findRequiredViewAsType(source, R.id.blocked_fragment_empty_table_layout, "field 'emptyTableLayout'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.blocked_fragment_btn_add, "field 'btnAdd' and method 'onBtnAddTapped'");
        target.btnAdd = Utils.castView(view, R.id.blocked_fragment_btn_add, "field 'btnAdd'", FloatingActionButton.class);
        btnAddView = view;
        // ButterKnife's debouncing listener ignores a click that follows another too closely, so
        // rapid taps do not call onBtnAddTapped twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnAddTapped();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.blockedRecyclerView = null;
        target.emptyTableLayout = null;
        target.btnAdd = null;

        btnAddView.setOnClickListener(null);
        btnAddView = null;

        this.target = null;
    }
}
