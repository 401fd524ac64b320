/*
 * Shows the call history, filters it by a search query, and lets the user report a tapped call
 * from a bottom sheet. allCalls holds the fetched calls and calls holds those shown; the adapter
 * is built over calls. Calls are fetched when the view is created and again on each data-changed
 * broadcast, with a progress layout shown while waiting. Tapping a row selects it in the adapter,
 * starts a phone lookup and shows the sheet. Tapping the sheet reads that selection back and opens
 * the report screen.
 */
package com.elvato.tcpalead.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elvato.tcpalead.ContactDetailsActivity;
import com.elvato.tcpalead.R;
import com.elvato.tcpalead.ReportActivity;
import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.utils.CallLogAdapter;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.IContactSearchable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LookupFragment extends Fragment implements IContactSearchable,
                                                        ContactsManager.IContactsOperationFetchCallsDelegate {
    @BindView(R.id.lookup_fragment_empty_table_layout)
    ConstraintLayout        emptyTableLayout;
    @BindView(R.id.lookup_fragment_recycler_view)
    RecyclerView            callsRecyclerView;
    @BindView(R.id.lookup_fragment_progress_bar)
    ProgressBar             progressBar;
    @BindView(R.id.lookup_fragment_progress_bar_layout)
    ConstraintLayout        progressBarLayout;
    @BindView(R.id.lookup_fragment_no_match_found_label)
    TextView                noMatchFoundLabel;

    private Unbinder        unbinder;
    private CallLogAdapter  callsAdapter;

    /**
     * Fetched calls; replaced as a whole by onCallsFetched and only read by searches.
     */
    private ArrayList<CallModel>    allCalls = new ArrayList<>();
    /**
     * Shown calls; row positions index into this list.
     */
    private ArrayList<CallModel>    calls = new ArrayList<>();

    private String                  queryToLookup = null;
    private BottomSheetDialog       bottomSheetDialog = null;

    /**
     * Registered in onCreateView and unregistered in onDestroyView; every broadcast in between
     * starts a new fetch with its spinner.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchCalls();
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callsRecyclerView != null) {
                int pos = callsRecyclerView.getChildAdapterPosition(view);
                // A tap between a refresh and the next layout pass has no position and is let go.
                if (pos == RecyclerView.NO_POSITION) return;
                // The adapter records the selection first, so the sheet's click handler can read
                // it back with getSelectedItem.
                callsAdapter.onItemSelected(pos);
                CallModel call = calls.get(pos);
                openDetailsForCall(call);
            }
        }
    };


    private void startProgressBar() {
        // Does nothing while views are unbound; the layout and the bar are bound together, so
        // checking one covers both.
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.VISIBLE);
            progressBar.animate();
        }
    }

    private void stopProgressBar() {
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBarLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void fetchCalls() {
        // The progress layout stays up until onCallsFetched hides it.
        startProgressBar();
        WeakReference<ContactsManager.IContactsOperationFetchCallsDelegate> r = new WeakReference<>(this);
        ContactsManager.fetchCalls(r);
    }

    @Override
    public void onCallsFetched(ArrayList<CallModel> c) {
        // Replaces the full set, shows all of it and forces the no-match label hidden. A refresh
        // therefore drops any search in effect and falls back to the empty-history check.
        stopProgressBar();
        allCalls.clear();
        for (CallModel m : c) {
            allCalls.add(m);
        }
        resetCurrentCallsList();
        updateMatchFoundStatus(true);
    }

    private void resetCurrentCallsList() {
        calls.clear();
        for (CallModel m : allCalls) {
            calls.add(m);
        }
    }

    @Override
    public void applyQuery(String query) {
        // Phones are searched only when no contact name contains the query, using case-sensitive
        // substring matching. Example: if no name contains "55", the query gives every call whose
        // contact phone contains "55". An empty query restores all calls and passes hide as true,
        // so the empty-history view decides visibility instead of the no-match label.
        queryToLookup = query;
        calls.clear();
        Boolean hide = false;

        if (!query.isEmpty()) {
            //
            // Start looking into
            // calls contact names
            // if there's a query
            for (CallModel call : allCalls) {
                // Each call must carry a contact, since it is dereferenced here without a check.
                ContactModel m = call.getContact();
                String fullName = m.getFullName();
                if (fullName != null){
                    if (fullName.contains(query)) {
                        calls.add(call);
                    }
                }
            }

            if (calls.isEmpty()) {
                //
                // If nothing found in contact names
                // We move to calls contact phone
                for (CallModel call : allCalls) {
                    ContactModel m = call.getContact();
                    String phone = m.getPhone();
                    if (phone != null) {
                        if (phone.contains(query)) {
                            calls.add(call);
                        }
                    }
                }
            }

            setQueryForNoMatchFoundStatus(query);
        } else {
            resetCurrentCallsList();
            hide = true;
        }

        updateMatchFoundStatus(hide);
    }

    private void updateTableViewVisibility() {
        if (emptyTableLayout != null) {
            // Checks allCalls rather than calls, so an empty history is told apart from an empty
            // search result.
            if (allCalls.isEmpty()) {
                emptyTableLayout.setVisibility(View.VISIBLE);
                callsRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyTableLayout.setVisibility(View.INVISIBLE);
                callsRecyclerView.setVisibility(View.VISIBLE);
            }
            callsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True hides the no-match label and lets updateTableViewVisibility choose between the empty
     * state and the list. False shows the label whenever the filtered calls list is empty. The
     * adapter is notified in every bound case, twice when forceHide is true.
     */
    private void updateMatchFoundStatus(Boolean forceHide) {
        if (noMatchFoundLabel != null) {
            if (forceHide) {
                noMatchFoundLabel.setVisibility(View.INVISIBLE);
                updateTableViewVisibility();
            } else {
                if (calls.isEmpty()) {
                    noMatchFoundLabel.setVisibility(View.VISIBLE);
                    callsRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    noMatchFoundLabel.setVisibility(View.INVISIBLE);
                    callsRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            callsAdapter.notifyDataSetChanged();
        }
    }

    private void setQueryForNoMatchFoundStatus(String query) {
        if (noMatchFoundLabel != null) {
            String title = getResources().getString(R.string.search_for);
            // Builds the label as the search_for string, a space, then the query in double quotes;
            // a query of 42 ends the text with "42".
            noMatchFoundLabel.setText(title + " " + "\"" + query + "\"");
        }
    }

    @Override
    public void clearSearch() {
        resetCurrentCallsList();
        updateMatchFoundStatus(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
    }

    private void openDetailsForCall(CallModel call) {
        // Passes no delegate, so this fragment gets no callback from the lookup. The sheet is
        // shown only once onCreateView has built it.
        ContactsManager.lookupPhone(call.getContact().getPhone(), null);
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
    }

    /**
     * Opens the report screen with the call's phone and, when known, the contact's name. The extra
     * keys are the ones ContactDetailsActivity defines.
     */
    private void reportCall(CallModel call) {
        ContactModel contact = call.getContact();
        String phone = contact.getPhone();
        String name = contact.getFullName();

        Intent intent = new Intent(getContext(), ReportActivity.class);
        intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        if (name != null) {
            intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA, name);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views, which makes the null-checked helpers no-ops for any
        // fetch that completes later.
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangedReceiver);
        // The sheet belongs to this view; the next view makes its own.
        bottomSheetDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lookup, container, false);
        unbinder = ButterKnife.bind(this, view);

        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(dataChangedReceiver, new IntentFilter(ContactsManager.DATA_CHANGED_EVENT_NAME));

        callsAdapter = new CallLogAdapter(calls);
        callsAdapter.setItemClickListener(itemClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        callsRecyclerView.setLayoutManager(layoutManager);
        callsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        callsRecyclerView.setAdapter(callsAdapter);

        bottomSheetDialog = new BottomSheetDialog(getContext());
        View bottomSheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_lookup_layout, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        // A tap anywhere on the sheet reports the selected call, then clears the selection so the
        // next row tap starts fresh.
        bottomSheetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.hide();
                CallModel call = callsAdapter.getSelectedItem();
                reportCall(call);
                callsAdapter.unselectAllItems();
            }
        });

        BottomSheetBehavior behavior = BottomSheetBehavior.from((View)bottomSheetView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Shows the empty state or the list from whatever allCalls already holds before the fresh
        // fetch returns.
        updateTableViewVisibility();
        fetchCalls();
        return view;
    }
}
