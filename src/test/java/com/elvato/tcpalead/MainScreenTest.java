/*
 * Robolectric tests for the main screen's four tabs against seeded data: setUp adds two contacts
 * and two calls. Each test builds MainActivity, waits for its search view, and then drives tabs,
 * queries, taps and dialogs. It then checks list rows, started intents, dialogs, toasts and Realm
 * row counts. The import test also checks that the bundled spam list is written only once, even
 * when the screen restarts during the import.
 */
package com.elvato.tcpalead;

import static com.elvato.tcpalead.TestSupport.app;
import static com.elvato.tcpalead.TestSupport.count;
import static com.elvato.tcpalead.TestSupport.find;
import static com.elvato.tcpalead.TestSupport.latestDialog;
import static com.elvato.tcpalead.TestSupport.rows;
import static com.elvato.tcpalead.TestSupport.idleUntil;
import static com.elvato.tcpalead.TestSupport.tap;
import static com.elvato.tcpalead.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvato.tcpalead.fragments.BlockedFragment;
import com.elvato.tcpalead.fragments.ContactsFragment;
import com.elvato.tcpalead.fragments.LookupFragment;
import com.elvato.tcpalead.fragments.SettingsFragment;
import com.elvato.tcpalead.models.BlockEntry;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.models.LookupEntry;
import com.elvato.tcpalead.models.ReportEntry;
import com.elvato.tcpalead.models.SpamEntry;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;
import com.elvato.tcpalead.utils.SpamDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.PhoneProvider;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The number of SpamEntry rows that the bundled spam list is expected to hold after the
     * import.
     */
    private static final int SPAM_ROWS = 8;

    @Before
    public void setUp() throws Exception {
        TestSupport.onboarded();
        // Call times are relative to now: the incoming call is a minute older than the missed one,
        // and the lookup list shows the newer call first.
        long now = System.currentTimeMillis();
        PhoneProvider.addContact(app().getContentResolver(), "Alice Walker", "(202) 555-0111");
        PhoneProvider.addContact(app().getContentResolver(), "Bob Stone", "202-555-0122");
        // Alice's number is saved formatted on the contact but bare in the call log, and the call
        // row is still expected to show her name.
        PhoneProvider.addCall(app().getContentResolver(), "2025550111", CallLog.Calls.INCOMING_TYPE, now - 60000);
        // This number is also expected among the imported spam rows, which the import and settings
        // tests rely on.
        PhoneProvider.addCall(app().getContentResolver(), "+18005550101", CallLog.Calls.MISSED_TYPE, now);
    }

    /**
     * Runs the full lifecycle and makes the activity visible, then waits until searchView is
     * assigned, because the search tests type into it.
     */
    private MainActivity start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idleUntil(() -> main.searchView != null);
        return main;
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test with the type's
     * name.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void mainScreenHasFourTabsWithIconsTitlesAndSearchForTheFirstTwo() throws Exception {
        MainActivity main = start();
        // Tab 0 is selected at start, so its title is shown and its icon uses the _on drawable.
        assertEquals(4, main.tabLayout.getTabCount());
        assertEquals("Lookup", main.getSupportActionBar().getTitle());
        assertEquals(R.drawable.ic_tab_lookup_on, shadowOf(main.tabLayout.getTabAt(0).getIcon()).getCreatedFromResId());

        // The page is switched without animation, and idling lets title, icons and search
        // visibility update before the asserts.
        main.viewPager.setCurrentItem(2, false);
        TestSupport.idle();
        assertEquals("Blocked", main.getSupportActionBar().getTitle());
        assertEquals(R.drawable.ic_tab_blocked_on, shadowOf(main.tabLayout.getTabAt(2).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tab_lookup, shadowOf(main.tabLayout.getTabAt(0).getIcon()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, main.searchView.getVisibility());

        main.viewPager.setCurrentItem(1, false);
        TestSupport.idle();
        assertEquals("Contacts", main.getSupportActionBar().getTitle());
        assertEquals(R.drawable.ic_tab_contacts_on, shadowOf(main.tabLayout.getTabAt(1).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_tab_blocked, shadowOf(main.tabLayout.getTabAt(2).getIcon()).getCreatedFromResId());
        // Moving to tab 1 turns tab 2's icon back to its plain drawable, so only the selected tab
        // shows an _on icon.
        assertEquals(View.VISIBLE, main.searchView.getVisibility());
    }

    @Test
    public void mainScreenAsksForSmsProtectionWhenNotGranted() throws Exception {
        // Denied before the activity starts, so the main screen finds the permission missing when
        // it launches.
        shadowOf(app()).denyPermissions(android.Manifest.permission.RECEIVE_SMS);
        MainActivity main = start();
        AlertDialog question = latestDialog();
        assertTrue(question.isShowing());

        tap(question.getButton(AlertDialog.BUTTON_POSITIVE));

        // Confirming the dialog makes the activity request RECEIVE_SMS as the first permission in
        // its request.
        assertEquals(android.Manifest.permission.RECEIVE_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void bundledSpamNumbersAreImportedOncePerDatabaseVersion() throws Exception {
        // The stored spam base starts out marked outdated, so the first start has to import.
        assertTrue(SettingsManager.isSpamBaseOutdated());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // the import waits for this transaction, so the restart comes while it still runs
        Realm.getDefaultInstance().executeTransaction(realm -> main.setup().stop().start());
        // AsyncTask.execute queues on the default serial executor, so this latch opens only after
        // tasks queued there before it have run. The 15-second bound turns a hang into a failure.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(queued::countDown);
        assertTrue(queued.await(15, TimeUnit.SECONDS));
        // Exactly SPAM_ROWS rows, not twice as many, shows that the restart during the running
        // import did not import a second time.
        assertEquals(SPAM_ROWS, count(SpamEntry.class));
        // Each getDefaultInstance call opens a Realm instance that must be closed, hence the close
        // after the query.
        Realm r = Realm.getDefaultInstance();
        assertNotNull(r.where(SpamEntry.class).equalTo("phone", "+18005550101").findFirst());
        r.close();

        // a second start, or a sync, with the same version imports nothing again
        main.stop().start();
        SpamDB.Companion.sync(app());
        TestSupport.idle();
        // Idling first lets any work started by the restart and the sync finish before the count
        // is taken.
        assertEquals(SPAM_ROWS, count(SpamEntry.class));
    }

    @Test
    public void lookupTabListsCallsSearchesNameThenNumberAndReportsATappedCall() throws Exception {
        MainActivity main = start();
        LookupFragment lookup = fragment(main, LookupFragment.class);
        RecyclerView list = lookup.getView().findViewById(R.id.lookup_fragment_recycler_view);
        // Both seeded calls must be loaded before the rows can be checked.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The missed call has no contact and shows its formatted number; the incoming call shows
        // the contact's name.
        assertEquals("[+1-800-555-0101, Alice Walker]", rows(list, R.id.call_log_cell_title).toString());

        // The rows are checked right after setQuery without idling, so the filter is expected to
        // apply at once.
        main.searchView.setQuery("Alice", false);
        assertEquals("[Alice Walker]", rows(list, R.id.call_log_cell_title).toString());
        // no name holds it, so the numbers are searched
        main.searchView.setQuery("0101", false);
        assertEquals("[+1-800-555-0101]", rows(list, R.id.call_log_cell_title).toString());
        // A query that matches neither names nor numbers shows the no-match label, with the query
        // in quotes.
        main.searchView.setQuery("nobody", false);
        TextView noMatch = lookup.getView().findViewById(R.id.lookup_fragment_no_match_found_label);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals("Nothing found for \"nobody\"", noMatch.getText().toString());
        main.searchView.setQuery("", false);
        assertEquals(2, rows(list, R.id.call_log_cell_title).size());

        // Child 0 is the newest call, the missed one from +18005550101.
        tap(list.getChildAt(0));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The tap is expected to record one LookupEntry for the tapped number.
        idleUntil(() -> count(LookupEntry.class) == 1);

        // The sheet's first item starts the report screen with the tapped number in the phone
        // extra.
        tap(((android.view.ViewGroup) sheet.findViewById(R.id.design_bottom_sheet)).getChildAt(0));
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("+18005550101", report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
    }

    @Test
    public void contactsTabListsContactsWithNumbersAndOpensOne() throws Exception {
        MainActivity main = start();
        ContactsFragment contacts = fragment(main, ContactsFragment.class);
        // The contacts page already exists on start, so its list is checked before its tab is
        // selected.
        RecyclerView list = contacts.getView().findViewById(R.id.contacts_fragment_recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Alice Walker, Bob Stone]", rows(list, R.id.contact_cell_title).toString());

        main.viewPager.setCurrentItem(1, false);
        TestSupport.idle();
        main.searchView.setQuery("Bob", false);
        assertEquals("[Bob Stone]", rows(list, R.id.contact_cell_title).toString());
        // "0111" appears in no name, only in Alice's number, so the number match finds her.
        main.searchView.setQuery("0111", false);
        assertEquals("[Alice Walker]", rows(list, R.id.contact_cell_title).toString());

        tap(list.getChildAt(0));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra holds only the digits, without the brackets and spaces that the contact was
        // saved with.
        assertEquals("2025550111", details.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
    }

    @Test
    public void blockedTabBlocksATypedNumberOrOpensTheCallLog() throws Exception {
        MainActivity main = start();
        main.viewPager.setCurrentItem(2, false);
        TestSupport.idle();
        BlockedFragment blocked = fragment(main, BlockedFragment.class);
        RecyclerView list = blocked.getView().findViewById(R.id.blocked_fragment_recycler_view);
        // The empty-list layout shows before anything is blocked.
        assertEquals(View.VISIBLE, blocked.getView().findViewById(R.id.blocked_fragment_empty_table_layout).getVisibility());

        // A typed number is blocked through the add button, then the sheet's phone item, then a
        // dialog whose text field takes the number.
        tap(blocked.getView().findViewById(R.id.blocked_fragment_btn_add));
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.block_sheet_label_phone));
        AlertDialog ask = latestDialog();
        find(ask.getWindow().getDecorView(), EditText.class).setText("(305) 555-0199");
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The stored number is shown with dashes, and the empty layout hides once there is a row.
        assertEquals("[305-555-0199]", rows(list, R.id.contact_cell_title).toString());
        assertEquals(View.INVISIBLE, blocked.getView().findViewById(R.id.blocked_fragment_empty_table_layout).getVisibility());

        // a tap right after a refresh, before the list's next layout pass, is let go
        blocked.onBlockedFetched(new ArrayList<>(Arrays.asList(new ContactModel("3055550199"))));
        tap(list.getChildAt(0));
        assertNull(shadowOf(main).getNextStartedActivity());
        tapRow(list, R.id.contact_cell_title, "305-555-0199");
        Intent details = shadowOf(main).getNextStartedActivity();
        // Once the row is laid out, tapping it opens the details with the bare digits.
        assertEquals("3055550199", details.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));

        tap(blocked.getView().findViewById(R.id.blocked_fragment_btn_add));
        // The sheet's history item opens the call log screen instead.
        tap(((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.block_sheet_label_history));
        assertEquals(CallLogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsTabShowsAndChangesTheNumberClearsDataAndOpensEachLink() throws Exception {
        MainActivity main = start();
        main.viewPager.setCurrentItem(3, false);
        TestSupport.idle();
        View settings = fragment(main, SettingsFragment.class).getView();
        TextView phone = settings.findViewById(R.id.settings_phone_label);
        // The number stored before the test starts is shown with its country code and dashes.
        assertEquals("+1-202-555-0199", phone.getText().toString());

        tap(phone);
        AlertDialog ask = latestDialog();
        EditText input = find(ask.getWindow().getDecorView(), EditText.class);
        // The dialog's field is left empty, so OK changes nothing and the stored number stays
        // +12025550199.
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("+12025550199", SettingsManager.getConsumerPhone());
        tap(phone);
        ask = latestDialog();
        find(ask.getWindow().getDecorView(), EditText.class).setText("(415) 555-0100");
        tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // Typing "(415) 555-0100" stores the digits 4155550100 without a country code, and the
        // label shows them with dashes at once.
        assertEquals("4155550100", SettingsManager.getConsumerPhone());
        assertEquals("415-555-0100", phone.getText().toString());

        // Waits until the spam import has finished, so its rows exist before the clear runs.
        idleUntil(() -> !SettingsManager.isSpamBaseOutdated());
        // One row of each kind that the clear is expected to empty.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.createObject(BlockEntry.class).phone = "1";
            realm.createObject(LookupEntry.class).phone = "1";
            realm.createObject(ReportEntry.class).phone = "1";
        });
        tap(settings.findViewById(R.id.settings_btn_clear_data));
        // The clear reports through a toast once it is done, so the test waits for that text.
        idleUntil(() -> "Data cleared".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(BlockEntry.class) + count(LookupEntry.class) + count(ReportEntry.class));
        // the bundled spam list stays, and its numbers are still offenders
        final Boolean[] offender = new Boolean[1];
        ContactsManager.IContactsOperationIsNumberAnOffenderDelegate delegate = (number, is) -> offender[0] = is;
        ContactsManager.checkIfNumberIsOffender("+18005550101", new WeakReference<>(delegate), app());
        idleUntil(() -> offender[0] != null);
        // Reading delegate after the wait keeps it reachable throughout the wait, since
        // ContactsManager got only a weak reference to it.
        assertTrue(offender[0] && delegate != null);

        tap(settings.findViewById(R.id.settings_label_tou));
        // Terms and FAQ open as bundled files through the file extra; the web site and Facebook
        // page open through the URL extra.
        assertEquals("tos.html", shadowOf(main).getNextStartedActivity().getStringExtra(FullscreenWebActivity.HTML_FILE_NAME_EXTRAS));
        tap(settings.findViewById(R.id.settings_label_faq));
        assertEquals("faq.html", shadowOf(main).getNextStartedActivity().getStringExtra(FullscreenWebActivity.HTML_FILE_NAME_EXTRAS));
        tap(settings.findViewById(R.id.settings_label_web));
        assertEquals(SettingsManager.WEBSITE_URL, shadowOf(main).getNextStartedActivity().getStringExtra(FullscreenWebActivity.WEB_URL_EXTRAS));
        tap(settings.findViewById(R.id.settings_label_facebook));
        assertEquals(SettingsManager.FACEBOOK_URL, shadowOf(main).getNextStartedActivity().getStringExtra(FullscreenWebActivity.WEB_URL_EXTRAS));
        tap(settings.findViewById(R.id.settings_label_mail));
        // The started intent is the chooser, and the mail intent sits in its EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SettingsManager.EMAIL, mail.getData().getSchemeSpecificPart());
        tap(settings.findViewById(R.id.settings_label_rate_us));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Both store addresses that FeedbackService may build end in details?id= plus the package
        // name, so this holds whether or not a market app is present.
        assertTrue(store.getDataString().endsWith("details?id=" + app().getPackageName()));
        // None of the links finished the main screen.
        assertFalse(main.isFinishing());
    }
}
