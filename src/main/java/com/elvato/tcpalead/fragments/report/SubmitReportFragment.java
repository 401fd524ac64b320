/*
 * Shows the last screen of a report: a disclaimer label that can be folded and unfolded, an
 * editable notes field, and a list of fixed question strings passed to the base class's
 * setupRecyclerView. setExtraMessage can hand in notes text before or after the views exist. The
 * text is kept in extraMessage and copied into the field again on onResume. getUserNotes reads the
 * field back, so it needs the views bound by onCreateView. Tapping the layout outside the field
 * hides the soft keyboard.
 */
package com.elvato.tcpalead.fragments.report;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvato.tcpalead.R;

public class SubmitReportFragment extends ReportFragmentBase implements IUserNotesProvider {

    @BindView(R.id.report_submit_disclaimer_label)
    TextView disclaimerLabel;
    @BindView(R.id.report_submit_extra_edit)
    EditText extraEdit;
    @BindView(R.id.report_submit_recycler_view)
    RecyclerView recyclerView;

    /**
     * These are the two states of disclaimerTag, and toggleDisclaimerLabel flips between them.
     */
    private final int DISCLAIMER_FOLDED_TAG = 0;
    private final int DISCLAIMER_UNFOLDED_TAG = 1;

    /**
     * Holds the prefixed notes text until extraEdit can show it. It stays null until a non-empty
     * message arrives.
     */
    private String extraMessage = null;

    private int disclaimerTag = DISCLAIMER_FOLDED_TAG;

    /**
     * A null or empty msg leaves the earlier extraMessage in place, and the field is still
     * refreshed with that value. For example, "hello" is stored as "SMS: hello".
     */
    public void setExtraMessage(String msg) {
        if (msg != null && !msg.isEmpty())
            this.extraMessage = "SMS: " + msg;
        // extraEdit is null before onCreateView binds the views. In that case the text is only
        // kept, and onResume writes it later.
        if (extraEdit != null)
            extraEdit.setText(extraMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This puts the stored message into a newly created view, which covers a message that was
        // set before the view existed.
        if (extraEdit != null && extraMessage != null) {
            extraEdit.setText(extraMessage);
        }
    }

    @OnClick(R.id.report_submit_disclaimer_label)
    public void onDisclaimerLabelClicked() {
        toggleDisclaimerLabel();
    }

    @OnClick(R.id.report_submit_layout)
    public void closeKeyboard() {
        // Hides the keyboard using the window token of whichever view holds focus in the activity.
        // It then takes focus off the notes field.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            View currentView = getActivity().getCurrentFocus();
            if (currentView != null) {
                IBinder binder = currentView.getWindowToken();
                if (binder != null)
                    manager.hideSoftInputFromWindow(binder, 0);
            }
        }
        if (extraEdit != null) {
            extraEdit.clearFocus();
        }
    }

    /**
     * Swaps the label between the unfolded and folded strings and records the new state. The first
     * tap after onCreateView unfolds it.
     */
    private void toggleDisclaimerLabel() {
        if (disclaimerTag == DISCLAIMER_FOLDED_TAG) {
            disclaimerLabel.setText(getResources().getString(R.string.disclaimer_unfolded));
            disclaimerTag = DISCLAIMER_UNFOLDED_TAG;
        } else {
            disclaimerLabel.setText(getResources().getString(R.string.disclaimer_folded));
            disclaimerTag = DISCLAIMER_FOLDED_TAG;
        }
    }

    @Override
    public String getUserNotes() {
        // This needs bound views, because extraEdit is null before onCreateView.
        return extraEdit.getText().toString();
    }

    /**
     * These are the question texts shown in the list. They are passed to setupRecyclerView each
     * time the view is created.
     */
    String[] questions = new String[]{"Robocall or recorded message", "I have told them to stop calling",
            "I have done business with the caller"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_report, container, false);

        // unbinder is a field from the base class. Keeping it lets these bindings be released
        // later.
        unbinder = ButterKnife.bind(this, view);
        // A new view shows the folded text.
        disclaimerTag = DISCLAIMER_FOLDED_TAG;

        setupRecyclerView(recyclerView, questions);
        return view;
    }
}
