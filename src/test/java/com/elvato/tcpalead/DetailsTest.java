/*
 * Robolectric tests for the contact details screen and for the offender check. One test opens the
 * details of a seeded contact and checks its name, counters, location, block toggle and report
 * button. The other seeds Realm entries directly and asks ContactsManager which of five numbers
 * are offenders. Both tests start from a main screen that has been set up.
 */
package com.elvato.tcpalead;

import static com.elvato.tcpalead.TestSupport.app;
import static com.elvato.tcpalead.TestSupport.idleUntil;
import static com.elvato.tcpalead.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvato.tcpalead.models.BlockEntry;
import com.elvato.tcpalead.models.ReportEntry;
import com.elvato.tcpalead.models.SpamEntry;
import com.elvato.tcpalead.utils.ContactsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import host.PhoneProvider;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.onboarded();
        PhoneProvider.addContact(app().getContentResolver(), "Alice Walker", "(202) 555-0111");
        // the details screen is opened from the main screen, which hands ContactsManager its activity
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Starts a details screen for the given number through the extra that the screen reads, and
     * runs it through its whole setup lifecycle.
     */
    private static ContactDetailsActivity details(String phone) {
        Intent intent = new Intent(app(), ContactDetailsActivity.class);
        intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        return Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
    }

    /**
     * Joins the three counters as blocks/lookups/reports, e.g. "0/1/0" after one lookup and no
     * block or report.
     */
    private static String counts(ContactDetailsActivity d) {
        return d.numBlocksLabel.getText() + "/" + d.numLookupsLabel.getText() + "/" + d.numReportsLabel.getText();
    }

    @Test
    public void detailsShowNameCountsAndLocationAndBlockAndUnblock() throws Exception {
        // One lookup is made before the screen opens, so the lookups counter reads 1 while blocks
        // and reports stay at 0.
        ContactsManager.lookupPhone("2025550111", null);
        ContactDetailsActivity d = details("2025550111");
        // Waits until name, counters and location have all been filled in, and only then checks
        // the rest.
        idleUntil(() -> d.nameLabel.getText().toString().equals("Alice Walker")
                && counts(d).equals("0/1/0") && d.locationLabel.getText().toString().equals("Washington D.C."));
        assertEquals("202-555-0111", d.phoneLabel.getText().toString());
        assertEquals(app().getString(R.string.block_caller), d.btnBlockCaller.getText().toString());

        // Blocking raises the blocks counter to 1 and turns the button into the approve action
        // with the approve icon.
        tap(d.btnBlockCaller);
        idleUntil(() -> counts(d).equals("1/1/0"));
        assertEquals(app().getString(R.string.approve_caller), d.btnBlockCaller.getText().toString());
        assertEquals(R.drawable.btn_approve, shadowOf(d.blockCaller.getDrawable()).getCreatedFromResId());

        // unblocking keeps the count; blocking again raises it
        tap(d.btnBlockCaller);
        idleUntil(() -> d.btnBlockCaller.getText().toString().equals(app().getString(R.string.block_caller)));
        assertEquals("1/1/0", counts(d));
        tap(d.btnBlockCaller);
        idleUntil(() -> counts(d).equals("2/1/0"));

        // The report screen receives the contact's name as well as its number.
        tap(d.btnFileCaller);
        Intent report = shadowOf(d).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("Alice Walker", report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA));
    }

    @Test
    public void anOffenderIsBlockedReportedOrOnTheSpamList() throws Exception {
        // Four numbers get one entry each, written straight into Realm. Only the first is then
        // blocked through ContactsManager, and +10000000005 gets no entry at all.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.createObject(BlockEntry.class).phone = "+10000000001";
            realm.createObject(BlockEntry.class).phone = "+10000000002";
            realm.createObject(ReportEntry.class).phone = "+10000000003";
            realm.createObject(SpamEntry.class).phone = "+10000000004";
        });
        // An empty weak reference means there is no delegate to call back when the block finishes.
        ContactsManager.blockPhoneNumber("+10000000001", new WeakReference<>(null));
        final Map<String, Boolean> answers = new HashMap<>();
        // The delegate's two arguments, number and answer, map straight onto Map.put, so each
        // answer is recorded under its number.
        ContactsManager.IContactsOperationIsNumberAnOffenderDelegate delegate = answers::put;
        // Builds +10000000001 through +10000000005 by appending i to the shared prefix.
        for (int i = 1; i <= 5; i++) {
            ContactsManager.checkIfNumberIsOffender("+1000000000" + i, new WeakReference<>(delegate), app());
        }
        idleUntil(() -> answers.size() == 5);
        assertEquals(true, answers.get("+10000000001"));
        // an entry that was never blocked (or was unblocked) does not count
        assertEquals(false, answers.get("+10000000002"));
        assertEquals(true, answers.get("+10000000003"));
        assertEquals(true, answers.get("+10000000004"));
        assertEquals(false, answers.get("+10000000005"));
        // Reading delegate here keeps it strongly reachable until all answers are in, since
        // ContactsManager was handed only weak references to it.
        assertTrue(delegate != null);
    }
}
