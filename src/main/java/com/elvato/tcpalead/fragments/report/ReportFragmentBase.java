/*
 * Shared base for the report steps that show a list of selectable questions and a next button. A
 * subclass inflates its layout, stores the binding in unbinder and calls setupRecyclerView, and
 * getAdapter chooses which adapter kind is used. A tap on a row changes the selection in the
 * adapter and enables the next button. The adapter outlives each view: when the view is recreated,
 * its selections are copied into a fresh adapter, and getSelectedQuestions reads them from there.
 * A listener set beforehand receives next-button presses.
 */
package com.elvato.tcpalead.fragments.report;

import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elvato.tcpalead.R;

import java.util.ArrayList;

public abstract class ReportFragmentBase extends Fragment {
    //region Protected Fields
    protected ReportQuestionAdapterBase adapter;
    /**
     * Set by the subclass's onCreateView and released in onDestroyView.
     */
    protected Unbinder unbinder;
    //endregion

    //region Bound Fields
    @BindView(R.id.report_btn_next) Button btnNext;
    //endregion

    //region Private Fields
    private OnReportBtnNextPressedListener btnNextPressedListener = null;
    //endregion

    //region Public Methods
    public ArrayList<String> getSelectedQuestions () {
        return adapter.getSelectedQuestions();
    }

    public void setBtnNextPressedListener (OnReportBtnNextPressedListener btnNextPressedListener) {
        this.btnNextPressedListener = btnNextPressedListener;
    }
    //endregion

    //region Protected Methods
    @OnClick(R.id.report_btn_next)
    public void onBtnNextPressed () {
        btnNextPressedListener.onBtnNextPressed();
    }

    /**
     * Subclasses override this to apply a different selection rule. The base adapter lets each row
     * toggle on its own.
     */
    public ReportQuestionAdapterBase getAdapter (String[] questionTexts) {
        return new ReportQuestionAdapterBase(questionTexts);
    }

    protected void setupRecyclerView (RecyclerView recyclerView, String[] questionTexts) {
        ReportQuestionAdapterBase newAdapter = getAdapter(questionTexts);
        // When the view is recreated, the previous adapter still holds the user's picks, so they
        // are copied instead of being lost.
        if (adapter != null) { newAdapter.cloneFrom(adapter); }
        adapter = newAdapter;

        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = recyclerView.getChildAdapterPosition(v);
                // Between a refresh and the next layout pass the row has no position; such a tap
                // is let go.
                if (pos == RecyclerView.NO_POSITION) return;
                adapter.onItemClicked(pos);
                // Restores the next button that the subclasses dim to 0.2 alpha and make
                // unclickable when nothing is chosen.
                btnNext.setClickable(true);
                btnNext.setAlpha(1);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }
    //endregion
}
