/*
 * The report step that lists eight kinds of scam as questions. It keeps the base toggling adapter,
 * so any number of rows can be selected. It has no index lookup, and it does not dim the next
 * button when the view is created.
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

public class SelectReportScamTypeFragment extends ReportFragmentBase {
    //region Bound Fields
    //region Recycler View
    @BindView(R.id.report_select_scam_type_recycler_view) RecyclerView recyclerView;
    //endregion
    //region Strings
    String[] questions = {
        "Asked for/provided personal info",
        "Caller had my personal info",
        "Said I won lottery or prize",
        "Demanded money and threatened",
        "Car warranty",
        "IRS",
        "Lottery",
        "Malware or PC virus"
    };
    //endregion
    //endregion

    //region Private Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_report_scam_type, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Picks made on an earlier view of this fragment are copied into the new adapter here.
        setupRecyclerView(recyclerView, questions);

        return view;
    }

    //endregion
}
