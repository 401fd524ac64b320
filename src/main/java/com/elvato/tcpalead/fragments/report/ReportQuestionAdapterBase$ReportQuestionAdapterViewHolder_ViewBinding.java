/*
 * Fills a ReportQuestionAdapterViewHolder from its inflated row. The row layout, question label
 * and selection marker are looked up by id. The normal and selected background colors are resolved
 * once, from the row's resources and theme. unbind clears only the three view fields; the colors
 * are plain ints and keep their values.
 */
package com.elvato.tcpalead.fragments.report;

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

public class ReportQuestionAdapterBase$ReportQuestionAdapterViewHolder_ViewBinding<T extends ReportQuestionAdapterBase.ReportQuestionAdapterViewHolder> implements Unbinder {
  //region Protected Fields
  protected T target;
  //endregion

  //region Constructors
  @UiThread
  public ReportQuestionAdapterBase$ReportQuestionAdapterViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.report_question_cell_layout, "field 'layout'", ConstraintLayout.class);
    target.questionLabel = Utils.findRequiredViewAsType(source, R.id.report_question_cell_label, "field 'questionLabel'", TextView.class);
    target.selector = Utils.findRequiredViewAsType(source, R.id.report_question_cell_selector, "field 'selector'", ImageView.class);
    // The row's own context supplies the theme, so a color defined through theme attributes
    // resolves the same way the row draws it.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();

    target.cellNormalColor = Utils.getColor(res, theme, R.color.reportCellNormalColor);
    target.cellSelectedColor = Utils.getColor(res, theme, R.color.reportCellSelectedColor);
  }
  //endregion

  //region Public Methods
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout = null;
    target.questionLabel = null;
    target.selector = null;

    this.target = null;
  }
  //endregion
}
