/*
 * Backs a question list. Each question text becomes a model holding the text and a selected flag.
 * Each row shows the text with either the selected or the normal background, and with the marker
 * either visible or hidden. Taps reach the click listener set by the owner, which calls
 * onItemClicked with the row position; the base version toggles just that question. Changes made
 * through onItemClicked or unselectAllItems redraw all rows. cloneFrom copies the texts and flags
 * from another adapter, and getSelectedQuestions returns the chosen texts in list order.
 */
package com.elvato.tcpalead.fragments.report;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elvato.tcpalead.R;

import java.util.ArrayList;

public class ReportQuestionAdapterBase extends RecyclerView.Adapter<ReportQuestionAdapterBase.ReportQuestionAdapterViewHolder> {
    //region Protected Fields
    protected Unbinder unbinder;
    //endregion

    //region Classes
    //region Question Model
    class QuestionModel {
        //region Private Fields
        String question;
        boolean selected;
        //endregion

        //region Public Methods
        //region Getters And Setters
        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
        //endregion
        //endregion

        //region Constructors
        QuestionModel(String question) {
            this.question = question;
            this.selected = false;
        }
        //endregion
    }
    //endregion

    //region Report Question Adapter ViewHolder
    public class ReportQuestionAdapterViewHolder extends RecyclerView.ViewHolder {
        //region Bound Fields
        @BindView(R.id.report_question_cell_layout) ConstraintLayout layout;
        @BindView(R.id.report_question_cell_label) TextView questionLabel;
        @BindView(R.id.report_question_cell_selector) ImageView selector;
        //endregion

        //region Colors
        @BindColor(R.color.reportCellNormalColor) int cellNormalColor;
        @BindColor(R.color.reportCellSelectedColor) int cellSelectedColor;
        //endregion

        //region Constructors
        public ReportQuestionAdapterViewHolder(View view) {
            super(view);

            // The adapter has a single unbinder field, so each new holder overwrites it with its
            // own binding.
            unbinder = ButterKnife.bind (this, view);
        }
        //endregion
    }
    //endregion
    //endregion

    //region Private Fields
    protected ArrayList<QuestionModel> questions = new ArrayList<QuestionModel>();
    /**
     * Must be set before rows are created. onCreateViewHolder hands it to each new row, and a row
     * created earlier keeps whatever value the field had then.
     */
    View.OnClickListener itemClickListener = null;
    //endregion

    //region Public Methods
    public ReportQuestionAdapterBase (String[] questionTexts) {
        // Populate the questions array.
        for (String questionText : questionTexts) {
            // The array order becomes the row order, and duplicate texts become separate rows.
            questions.add(new QuestionModel(questionText));
        }
    }

    public void setItemClickListener (View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void cloneFrom (ReportQuestionAdapterBase adapter) {
        // Existing models are dropped first, so the copy replaces the list instead of appending to
        // it. New models are built so the two adapters never share selection flags.
        questions.clear();

        for (QuestionModel q : adapter.questions) {
            QuestionModel newQ = new QuestionModel(q.getQuestion());
            newQ.setSelected(q.isSelected());

            questions.add(newQ);
        }
    }

    public ArrayList<String> getSelectedQuestions () {
        // Example: with rows A, B and C, where C was tapped before A and both are selected, the
        // result is [A, C]. It follows row order, not tap order.
        ArrayList<String> selected = new ArrayList<String>();

        for (QuestionModel q : questions) {
            if (q.isSelected()) {
                selected.add(q.getQuestion());
            }
        }

        return selected;
    }

    public void unselectAllItems () {
        for (QuestionModel model : questions) {
            model.setSelected(false);
        }

        // Redraws every row, since any of them may have changed.
        notifyDataSetChanged();
    }

    public void onItemClicked(int pos) {
        // pos must be a valid row index, or get throws.
        QuestionModel q = questions.get(pos);

        q.setSelected(!q.isSelected());

        notifyDataSetChanged();
    }

    @Override
    public ReportQuestionAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_question_cell, parent, false);

        // All rows share this one listener; it works out the tapped row from the view it receives,
        // so nothing per row is captured here.
        itemView.setOnClickListener(itemClickListener);

        return new ReportQuestionAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReportQuestionAdapterViewHolder holder, int position) {
        QuestionModel q = questions.get(position);

        holder.questionLabel.setText(q.getQuestion());

        // Both branches set the color and the marker, because a recycled holder still shows
        // whatever its previous row showed.
        if (q.isSelected()) {
            holder.layout.setBackgroundColor(holder.cellSelectedColor);
            holder.selector.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setBackgroundColor(holder.cellNormalColor);
            holder.selector.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Releases the binding currently held in unbinder when the list lets go of this adapter.
        unbinder.unbind();
    }
    //endregion
}
