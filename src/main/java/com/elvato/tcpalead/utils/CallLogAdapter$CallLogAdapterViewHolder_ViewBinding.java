/*
 * Binds a call log cell's views and colors to a CallLogAdapterViewHolder. The constructor looks up
 * five required views by id and stores them in the holder. It then resolves the normal and
 * selected cell colors against the source view's theme. unbind clears the five view fields and the
 * target, but leaves the two color ints in place because they are plain values.
 */
package com.elvato.tcpalead.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvato.tcpalead.R;

public class CallLogAdapter$CallLogAdapterViewHolder_ViewBinding<T extends CallLogAdapter.CallLogAdapterViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public CallLogAdapter$CallLogAdapterViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.layout = Utils.findRequiredViewAsType(source, R.id.call_log_cell_layout, "field 'layout'", ConstraintLayout.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.call_log_cell_avatar, "field 'avatar'", ImageView.class);
        target.callTypeImage = Utils.findRequiredViewAsType(source, R.id.call_log_cell_call_type_image, "field 'callTypeImage'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.call_log_cell_title, "field 'title'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.call_log_cell_description, "field 'description'", TextView.class);

        // Colors are read through the context of the inflated cell, so color resources that depend
        // on the theme resolve the way that cell's theme defines them.
        Context context = source.getContext();
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.cellNormalColor = Utils.getColor(res, theme, R.color.reportCellNormalColor);
        target.cellSelectedColor = Utils.getColor(res, theme, R.color.reportCellSelectedColor);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a second call stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layout = null;
        target.avatar = null;
        target.callTypeImage = null;
        target.title = null;
        target.description = null;

        this.target = null;
    }
}
