/*
 * Lists contacts and filters them by a search query. allContacts holds the full fetched set, and
 * contacts holds what is shown; the adapter is built over contacts. Searches and resets rebuild
 * contacts from allContacts in place. A fetch starts when the view is created, but only while
 * allContacts is empty, so later views reuse the earlier result.
 */
package com.elvato.tcpalead.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.utils.ContactsAdapterBase;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.IContactSearchable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactsFragment extends Fragment implements IContactSearchable,
                                                          ContactsManager.IContactsOperationFetchDelegate {
    @BindView(R.id.contacts_fragment_recycler_view)
    RecyclerView                contactsRecyclerView;
    @BindView(R.id.contacts_fragment_no_match_found)
    TextView                    noMatchFoundLabel;
    @BindView(R.id.contacts_fragment_progress_bar)
    ProgressBar                 progressBar;

    private Unbinder            unbinder;
    private ContactsAdapterBase contactsAdapter;

    /**
     * Full fetched set; filled only by onContactsFetched and never filtered.
     */
    private ArrayList<ContactModel>     allContacts = new ArrayList<>();
    /**
     * Shown subset, rebuilt by every search or reset; row positions index into it.
     */
    private ArrayList<ContactModel>     contacts = new ArrayList<>();

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (contactsRecyclerView != null) {
                int pos = contactsRecyclerView.getChildAdapterPosition(view);
                // A tap between a refresh and the next layout pass has no position and is let go.
                if (pos == RecyclerView.NO_POSITION) return;
                ContactModel m = contacts.get(pos);
                String phone = m.getPhone();
                Intent intent = new Intent(getContext(), ContactDetailsActivity.class);
                intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
                startActivity(intent);
            }
        }
    };

    private void fetchContacts() {
        // Skips the fetch once contacts are loaded, so recreating the view does not reload them.
        // An empty or failed result leaves allContacts empty, and the next view fetches again.
        if (allContacts.isEmpty()) {
            startProgressBar();
            WeakReference<ContactsManager.IContactsOperationFetchDelegate>
                    r = new WeakReference<>(this);
            ContactsManager.fetchContacts(r);
        }
    }

    private void startProgressBar() {
        // Null-checked because the bar is unbound outside the view's lifetime.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate();
        }
    }

    private void stopProgressBar() {
        if (progressBar != null) {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Name matches take priority: phones are searched only when no full name contains the query.
     * Matching is a case-sensitive substring test. Example: with Ann at 555 and Bob at 123, the
     * query "n" returns Ann only, while "5" matches no name and so returns Ann through her phone.
     * An empty query shows every contact.
     */
    @Override
    public void applyQuery(String query) {
        contacts.clear();
        if (query.isEmpty()) {
            resetCurrentContactsList();
        } else {
            //
            // Lookup into contacts full names
            // if query is not empty
            for (ContactModel m : allContacts) {
                String fullName = m.getFullName();
                if (fullName != null){
                    if (fullName.contains(query)) {
                        contacts.add(m);
                    }
                }
            }

            if (contacts.isEmpty()) {
                //
                // Lookup into contacts phone numbers
                // if no name matched
                for (ContactModel m : allContacts) {
                    String phone = m.getPhone();
                    if (phone != null) {
                        if (phone.contains(query)) {
                            contacts.add(m);
                        }
                    }
                }
            }
        }

        updateMatchFoundStatus();
    }

    /**
     * Copies every entry of allContacts into contacts in place.
     */
    private void resetCurrentContactsList() {
        contacts.clear();
        for (ContactModel m : allContacts) {
            contacts.add(m);
        }
    }

    @Override
    public void clearSearch() {
        resetCurrentContactsList();
        updateMatchFoundStatus();
    }

    /**
     * Does nothing while the label is unbound. An empty shown list swaps the list for the no-match
     * label, which also covers an empty contact set. The adapter is notified in both cases.
     */
    private void updateMatchFoundStatus() {
        if (noMatchFoundLabel != null) {
            if (contacts.isEmpty()) {
                noMatchFoundLabel.setVisibility(View.VISIBLE);
                contactsRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                noMatchFoundLabel.setVisibility(View.INVISIBLE);
                contactsRecyclerView.setVisibility(View.VISIBLE);
            }
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the full set and shows all of it, which drops any filter in effect. The adapter
     * check covers a result that arrives while no view has set one up.
     */
    @Override
    public void onContactsFetched(ArrayList<ContactModel> c) {
        stopProgressBar();
        allContacts.clear();
        for (ContactModel m : c) {
            allContacts.add(m);
        }
        resetCurrentContactsList();

        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailedToFetchContacts() {
        stopProgressBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null rather than savedInstanceState, so the base fragment restores nothing saved.
        super.onCreate(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Binds views and attaches the adapter before fetching, so a result that arrives can be drawn
     * at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        unbinder = ButterKnife.bind(this, view);

        contactsAdapter = new ContactsAdapterBase(contacts);
        contactsAdapter.setItemClickListener(itemClickListener);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        contactsRecyclerView.setLayoutManager(layoutManager);
        contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        contactsRecyclerView.setAdapter(contactsAdapter);

        fetchContacts();

        return view;
    }
}
