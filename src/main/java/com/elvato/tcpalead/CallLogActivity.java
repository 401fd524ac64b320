/*
 * Lists calls fetched through ContactsManager and lets the user pick one to report on. onCreate
 * binds the views, builds the adapter over allCalls and starts a fetch. onCallsFetched refills
 * that same list in place and tells the adapter to redraw it. Tapping a row selects it in the
 * adapter and enables the report button. That button opens ReportActivity with the chosen
 * contact's phone and name, and a completed report closes this screen as well.
 */
package com.elvato.tcpalead;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.utils.CallLogAdapter;
import com.elvato.tcpalead.utils.ContactsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CallLogActivity extends AppCompatActivity implements ContactsManager.IContactsOperationFetchCallsDelegate {

    /**
     * The adapter receives this list in onCreate and uses it as its data, so updates clear and
     * refill it rather than assigning a new list to the field.
     */
    private ArrayList<CallModel> allCalls = new ArrayList<CallModel>();

    @BindView(R.id.call_log_recycler_view)
    RecyclerView callsRecyclerView;
    @BindView(R.id.call_log_btn_report)
    Button btnReport;
    private CallLogAdapter callsAdapter;

    @BindView(R.id.lookup_activity_progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.lookup_activity_progress_bar_layout)
    ConstraintLayout progressBarLayout;

    /**
     * Shows the overlay layout that holds the progress bar while calls load.
     */
    private void startProgressBar() {
        progressBarLayout.setVisibility(View.VISIBLE);
        progressBar.animate();
    }

    /**
     * Hides the overlay but keeps its layout space, since it becomes INVISIBLE rather than GONE.
     */
    private void stopProgressBar() {
        progressBar.clearAnimation();
        progressBarLayout.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.call_log_btn_back)
    void onBtnBackPressed() {
        this.finish();
    }

    @OnClick(R.id.call_log_btn_report)
    void onBtnReportPressed() {
        // Reads the adapter's selection, which the report button only acts on once a row has been
        // tapped; onResume and itemClickListener set that button state.
        CallModel call = callsAdapter.getSelectedItem();

        ContactModel contact = call.getContact();
        String phone = contact.getPhone();
        String name = contact.getFullName();

        Intent intent = new Intent(CallLogActivity.this, ReportActivity.class);
        intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        // The name is optional, so a contact without a full name sends only the phone extra.
        if (name != null) {
            intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA, name);
        }

        // Started for a result so that onActivityResult can close this screen when the report is
        // complete.
        startActivityForResult(intent, 0);
    }

    private void fetchCalls() {
        startProgressBar();

        // Fetches only while the list is empty.
        if (allCalls.isEmpty()) {
            ContactsManager.setActivity(this);
            // Because the delegate is a weak reference, the pending fetch does not by itself keep
            // this activity reachable.
            WeakReference<ContactsManager.IContactsOperationFetchCallsDelegate> delegate = new WeakReference<>(this);
            ContactsManager.fetchCalls(delegate);
        }
    }

    @Override
    public void onCallsFetched(ArrayList<CallModel> calls) {
        stopProgressBar();

        // Copies the results into the existing list one by one, because the adapter reads from
        // that list object.
        allCalls.clear();
        for (CallModel call : calls) {
            allCalls.add(call);
        }

        callsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resets the report button on each return, for example from ReportActivity: full opacity
        // and clickable with a selection, half opacity and not clickable without one.
        if (callsAdapter.getSelectedItem() != null) {
            btnReport.setClickable(true);
            btnReport.setAlpha(1.0f);
        } else {
            btnReport.setClickable(false);
            btnReport.setAlpha(0.50f);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // RecyclerView.NO_POSITION when the view is no longer attached or the list awaits its
            // next layout pass; such a tap is let go.
            int pos = callsRecyclerView.getChildAdapterPosition(view);
            if (pos == RecyclerView.NO_POSITION) return;

            // The first tap on a row enables the report button.
            btnReport.setClickable(true);
            btnReport.setAlpha(1.0f);

            // Records the tapped position as the adapter's selected item.
            callsAdapter.onItemSelected(pos);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        ButterKnife.bind(this);

        callsAdapter = new CallLogAdapter(allCalls);
        // The listener is set on the adapter before it is attached, so rows created later receive
        // it.
        callsAdapter.setItemClickListener(itemClickListener);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        callsRecyclerView.setLayoutManager(layoutManager);
        callsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        callsRecyclerView.setAdapter(callsAdapter);

        // The fetch starts only after the adapter is attached, so the results can be shown.
        fetchCalls();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the completion code closes this screen; any other result leaves the list open.
        if (resultCode == ReportActivity.REPORT_CODE_COMPLETE) {
            finish();
        }
    }
}
