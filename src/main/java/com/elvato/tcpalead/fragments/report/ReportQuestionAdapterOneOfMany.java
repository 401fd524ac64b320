package com.elvato.tcpalead.fragments.report;

/**
 * Represent a question adapter that accepts only a single selection at the time. In such adapter
 * then there should be a list of mutually exclusive options.
 */
public class ReportQuestionAdapterOneOfMany extends ReportQuestionAdapterBase {
    //region Constructors
    public ReportQuestionAdapterOneOfMany(String[] questionTexts) {
        super(questionTexts);
    }
    //endregion

    //region Public Methods
    @Override
    public void onItemClicked(int pos) {
        // Clearing every row first makes the clicked one the only selection.
        unselectAllItems();
        questions.get(pos).setSelected(true);
        // The refresh already done by unselectAllItems is repeated so the newly selected row is
        // redrawn.
        notifyDataSetChanged();
    }
    //endregion
}
