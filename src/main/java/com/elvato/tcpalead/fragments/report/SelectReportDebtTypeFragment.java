/*
 * The report step where the user picks one of three statements about the debt being called for.
 * Like the call-type step, it uses the one-of-many adapter and maps the chosen text back to its
 * index. It dims and disables the next button when no choice carried over from an earlier view.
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

public class SelectReportDebtTypeFragment extends ReportFragmentBase implements ISelectOneOfMany  {
    //region Constants
    // If selected item is this value, then nothing is selected.
    private final int SELECTED_ITEM_NONE        = -1;
    //endregion

    //region Bound Fields
    //region Recycler View
    @BindView(R.id.report_select_debt_type_recycler_view) RecyclerView recyclerView;
    //endregion
    //endregion

    //region Private Fields
    //region Questions
    String[] questions = {
        "I do NOT owe this debt",
        "I DO owe this debt",
        "They were calling for someone else"
    };
    //endregion
    //endregion

    //region Private Methods
    @Override
    public ReportQuestionAdapterBase getAdapter (String[] questionTexts) {
        return new ReportQuestionAdapterOneOfMany(questionTexts);
    }

    @Override
    public int getSelectedItem () {
        if (adapter != null) {
            // Example: a selected "I DO owe this debt" is found at index 1, while zero or several
            // selections give -1.
            ArrayList<String> selectedQuestion = adapter.getSelectedQuestions();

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_report_debt_type, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Runs before setupRecyclerView, so it sees the adapter kept from an earlier view, if
        // there is one.
        if (getSelectedItem() == SELECTED_ITEM_NONE) {
            btnNext.setClickable(false);
            btnNext.setAlpha(0.2f);
        }

        setupRecyclerView(recyclerView, questions);

        return view;
    }
    //endregion
}
