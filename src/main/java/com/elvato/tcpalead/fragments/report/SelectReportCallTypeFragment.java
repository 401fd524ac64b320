/*
 * The report step where the user picks one call type from nine fixed options. It uses the
 * one-of-many adapter, so a tap replaces any earlier choice, and getSelectedItem turns the chosen
 * text back into its index in questions. When the view is created, the next button is dimmed and
 * disabled unless a choice carried over from an earlier view of this fragment.
 */
package com.elvato.tcpalead.fragments.report;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvato.tcpalead.R;

import java.util.ArrayList;

public class SelectReportCallTypeFragment extends ReportFragmentBase implements ISelectOneOfMany {
    //region Constants
    public static final int SELECTED_ITEM_NONE  = -1;
    //endregion

    //region Bound Fields
    //region Recycler View
    @BindView(R.id.report_select_call_type_recycler_view) RecyclerView recyclerView;
    //endregion
    //region Strings
    String[] questions = {
            "Finance or Debt",
            "Sales or Marketing",
            "Scam or Fraud",
            "Automated Notifications",
            "Charity",
            "Political",
            "Survey",
            "Pharmacy",
            "Other"
    };
    //endregion
    //endregion

    //region Public Methods
    public int getSelectedItem () {
        if (adapter != null) {
            ArrayList<String> selectedQuestion = getSelectedQuestions();

            // Any count other than exactly one selected text yields SELECTED_ITEM_NONE. The match
            // is by text, so a selected "Charity" gives 4.
            if (selectedQuestion.size() == 1) {
                String q = selectedQuestion.get(0);

                for (int i = 0; i < questions.length; i++) {
                    if (questions[i].equals(q)) {
                        return i;
                    }
                }
            }
        }

        return SELECTED_ITEM_NONE;
    }
    //endregion

    //region Private Methods
    @Override
    public ReportQuestionAdapterBase getAdapter (String[] questionTexts) {
        return new ReportQuestionAdapterOneOfMany(questionTexts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_file_call_type, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Checked before setupRecyclerView, while adapter still refers to the previous view's
        // adapter, if there was one. On a first creation it is null, so the button starts dimmed.
        if (getSelectedItem() == SELECTED_ITEM_NONE) {
            btnNext.setClickable(false);
            btnNext.setAlpha(0.2f);
        }
        
        setupRecyclerView(recyclerView, questions);

        return view;
    }
    //endregion
}
