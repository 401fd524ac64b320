/*
 * Shows the list of blocked phone numbers and lets the user add one from a bottom sheet. Every
 * refresh goes through fetchBlockedContacts, which hands ContactsManager a weak reference to this
 * fragment. The result comes back in onBlockedFetched, which copies it into contacts and redraws.
 * Refreshes run when the view is created, after each block attempt, and whenever a local
 * data-changed broadcast arrives. onCreateView sets up the bindings, receiver, adapter and sheet,
 * and onDestroyView releases them.
 */
package com.elvato.tcpalead.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elvato.tcpalead.CallLogActivity;
import com.elvato.tcpalead.ContactDetailsActivity;
import com.elvato.tcpalead.R;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.utils.ContactsAdapterPhoneForTitle;
import com.elvato.tcpalead.utils.ContactsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BlockedFragment extends Fragment implements ContactsManager.IContactsOperationBlockDelegate,
                                                         ContactsManager.IContactsOperationFetchBlockedDelegate {
    @BindView(R.id.blocked_fragment_recycler_view)
    RecyclerView                    blockedRecyclerView;
    @BindView(R.id.blocked_fragment_empty_table_layout)
    ConstraintLayout                emptyTableLayout;
    @BindView(R.id.blocked_fragment_btn_add)
    FloatingActionButton            btnAdd;

    /**
     * Set in onCreateView and used in onDestroyView; after unbind the bound view fields are null,
     * which the null checks below rely on.
     */
    private Unbinder                unbinder;
    /**
     * Rebuilt from contacts each time the view is created; updateTableViewVisibility notifies it
     * after contacts changes.
     */
    private ContactsAdapterPhoneForTitle     blockedAdapter;

    /**
     * Written only by onBlockedFetched, which clears it before refilling, so repeated fetches
     * replace the contents rather than add to them.
     */
    private ArrayList<ContactModel> contacts = new ArrayList<>();
    /**
     * Null until the first onCreateView; the add button shows it.
     */
    private BottomSheetDialog       bottomSheetDialog = null;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so a broadcast triggers a
     * refetch only while a view exists.
     */
    private BroadcastReceiver dataChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchBlockedContacts();
        }
    };

    /**
     * Opens the details screen for the tapped row, passing only that contact's phone as the extra.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The bound recycler is null once unbind has run, so a click that arrives after the
            // view is gone does nothing.
            if (blockedRecyclerView != null) {
                // The adapter was built over this same contacts list, so the adapter position
                // indexes it directly. A tap between a refresh and the next layout pass has no
                // position and is let go.
                int pos = blockedRecyclerView.getChildAdapterPosition(view);
                if (pos == RecyclerView.NO_POSITION) return;
                ContactModel m = contacts.get(pos);
                String phone = m.getPhone();
                Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
                intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
                startActivity(intent);
            }
        }
    };

    /**
     * The generated binding class calls this through a debouncing click listener.
     */
    @OnClick(R.id.blocked_fragment_btn_add)
    public void onBtnAddTapped() {
        bottomSheetDialog.show();
    }

    private void showCallLog() {
        Intent intent = new Intent(getActivity(), CallLogActivity.class);
        startActivity(intent);
    }

    /**
     * On OK, the typed text goes through ContactsManager.normalizePhoneNumber and then to
     * blockPhoneNumber, whose outcome arrives in onPhoneNumberBlocked. The formatting watcher adds
     * separators to the digits as they are typed.
     */
    private void askPhoneNumberToBlock() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Block");
        alert.setMessage("What number would you like to block?");
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputNumber = input.getText().toString();
                String rawNumber = ContactsManager.normalizePhoneNumber(inputNumber);
                // A weak reference alone does not keep the fragment alive while the block request
                // is pending.
                WeakReference<ContactsManager.IContactsOperationBlockDelegate> r = new WeakReference<>(BlockedFragment.this);
                ContactsManager.blockPhoneNumber(rawNumber, r);
            }
        });
        // The empty handler still gives the dialog a Cancel button, and tapping it closes the
        // dialog.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }

    /**
     * Shows the empty-state layout when contacts is empty and the list otherwise, then notifies
     * the adapter. It does nothing while emptyTableLayout is unbound; whenever that field is set,
     * the recycler and adapter are set too.
     */
    private void updateTableViewVisibility() {
        if (emptyTableLayout != null) {
            if (contacts.isEmpty()) {
                emptyTableLayout.setVisibility(View.VISIBLE);
                blockedRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyTableLayout.setVisibility(View.INVISIBLE);
                blockedRecyclerView.setVisibility(View.VISIBLE);
            }
            blockedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The result arrives through onBlockedFetched.
     */
    private void fetchBlockedContacts() {
        WeakReference<ContactsManager.IContactsOperationFetchBlockedDelegate>
                r = new WeakReference<>(this);
        ContactsManager.fetchBlocked(r);
    }

    @Override
    public void onBlockedFetched(ArrayList<ContactModel> blocked) {
        // Refills the existing list in place, so the field keeps pointing at the list the adapter
        // was built from. An empty result brings up the empty-state layout.
        contacts.clear();
        for (ContactModel m : blocked) {
            contacts.add(m);
        }
        updateTableViewVisibility();
    }

    @Override
    public void onPhoneNumberBlocked(String phone, Boolean success) {
        // A failed block shows a long toast naming the number. Either way the blocked list is
        // fetched again, so the screen follows the stored state.
        if (!success) {
            Toast.makeText(getContext(), "Failed to block " + phone, Toast.LENGTH_LONG).show();
        }
        fetchBlockedContacts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState, so the base fragment restores nothing saved
        // from a previous instance.
        super.onCreate(null);
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound fields. From then on, the null checks in the click listener
        // and updateTableViewVisibility turn late callbacks into no-ops.
        super.onDestroyView();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dataChangedReceiver);
        // The sheet belongs to this view; the next view makes its own.
        bottomSheetDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound before the recycler is configured, and the adapter exists
        // before updateTableViewVisibility notifies it.
        View view = inflater.inflate(R.layout.fragment_blocked, container, false);

        unbinder = ButterKnife.bind(this, view);

        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(dataChangedReceiver, new IntentFilter(ContactsManager.DATA_CHANGED_EVENT_NAME));

        blockedAdapter = new ContactsAdapterPhoneForTitle(contacts);
        blockedAdapter.setItemClickListener(itemClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        blockedRecyclerView.setLayoutManager(layoutManager);
        blockedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        blockedRecyclerView.setAdapter(blockedAdapter);

        // The add sheet offers two choices: pick a number from the call log or type one in.
        bottomSheetDialog = new BottomSheetDialog(getContext());
        View bottomSheetView = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet_block_phone_layout, null);
        bottomSheetDialog.setContentView(bottomSheetView);


        // Looked up on the dialog after setContentView. Each row hides the sheet before moving on,
        // so the sheet is not left open behind the next screen or dialog.
        TextView historyButton = bottomSheetDialog.findViewById(R.id.block_sheet_label_history);
        TextView phoneButton = bottomSheetDialog.findViewById(R.id.block_sheet_label_phone);

        historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheetDialog.hide();
                    showCallLog();
                }
            });

        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.hide();
                askPhoneNumberToBlock();
            }
        });

        // The behavior is taken from the parent view that the dialog wraps the content in.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View)bottomSheetView.getParent());
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Shows whatever contacts already holds, or the empty state, before the fresh fetch
        // returns. After the view is recreated, the previous list stays visible until then.
        updateTableViewVisibility();
        fetchBlockedContacts();

        return view;
    }
}
