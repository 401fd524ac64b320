/*
 * Robolectric tests cover the report wizard, the call-log picker, the complaint XML builder and
 * the CSV reader. setUp leaves the app onboarded with one contact and two call-log entries: that
 * contact's incoming call a minute ago and a missed call from another number now. Wizard tests
 * move through pages with choose and next, reading the current page from the pager's adapter. They
 * then answer the call-log dialog and check three results: the complaint the servers recorded, the
 * Realm report count and the progress label. Any test that changes the default time zone is undone
 * in tearDown.
 */
package com.elvato.tcpalead;

import static com.elvato.tcpalead.TestSupport.app;
import static com.elvato.tcpalead.TestSupport.idleUntil;
import static com.elvato.tcpalead.TestSupport.latestDialog;
import static com.elvato.tcpalead.TestSupport.rows;
import static com.elvato.tcpalead.TestSupport.tap;
import static com.elvato.tcpalead.TestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elvato.tcpalead.fragments.report.ReportFragmentBase;
import com.elvato.tcpalead.fragments.report.SelectReportCallTypeFragment;
import com.elvato.tcpalead.fragments.report.SelectReportDebtTypeFragment;
import com.elvato.tcpalead.fragments.report.SelectReportScamTypeFragment;
import com.elvato.tcpalead.fragments.report.SubmitReportFragment;
import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ComplaintModel;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.models.ReportEntry;
import com.elvato.tcpalead.utils.CSVReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import host.PhoneProvider;
import host.StandInServers;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can
     * restore the zone for the tests that run after in the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        // Restores the default zone even when an assertion fails, since @After runs either way.
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.onboarded();
        PhoneProvider.addContact(app().getContentResolver(), "Alice Walker", "(202) 555-0111");
        // The contact's call is a minute older than the missed call; the call-log test expects the
        // missed number to be listed first.
        PhoneProvider.addCall(app().getContentResolver(), "2025550111", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000);
        PhoneProvider.addCall(app().getContentResolver(), "+18005550101", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
    }

    /**
     * Name and message are optional; a message also marks the report as coming from an SMS.
     * visible() attaches the window so that taps and layout work as they do on a device.
     */
    private static ReportActivity report(String phone, String name, String message) {
        Intent intent = new Intent(app(), ReportActivity.class);
        intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        if (name != null) intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA, name);
        if (message != null) {
            intent.putExtra(ReportActivity.REPORT_DETAILS_MESSAGE_EXTRA, message);
            intent.putExtra(ReportActivity.REPORT_IS_SMS_EXTRA, true);
        }
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().visible().get();
    }

    /** The wizard page the user sees. */
    private static ReportFragmentBase page(ReportActivity activity) {
        // Idling first lets a page change from the previous tap settle, so the adapter item at the
        // pager's current index is the page the user sees.
        TestSupport.idle();
        return (ReportFragmentBase) ((FragmentStatePagerAdapter) activity.viewPager.getAdapter()).getItem(activity.viewPager.getCurrentItem());
    }

    private static void choose(ReportFragmentBase page, String... answers) {
        // Each answer is tapped in order on the row whose label text matches it, so later answers
        // can replace or add to earlier ones depending on the page.
        RecyclerView list = TestSupport.find(page.getView(), RecyclerView.class);
        for (String answer : answers) {
            tapRow(list, R.id.report_question_cell_label, answer);
        }
    }

    private static void next(ReportFragmentBase page) {
        tap(page.getView().findViewById(R.id.report_btn_next));
    }

    private static Element sentComplaint() throws Exception {
        // Waits until exactly one complaint has been recorded and returns its parsed root element;
        // a second send would keep the size from matching 1.
        idleUntil(() -> StandInServers.complaints().size() == 1);
        return StandInServers.complaints().get(0).getDocumentElement();
    }

    private static String text(Element root, String tag) {
        // Reads the first element with the tag; a missing tag makes item(0) null, so the test
        // fails with an exception rather than a wrong value.
        return root.getElementsByTagName(tag).item(0).getTextContent();
    }

    /**
     * Returns the stored report count for a number, or 0 when no entry exists for it.
     */
    private static int reportsOf(String phone) {
        Realm r = Realm.getDefaultInstance();
        ReportEntry entry = r.where(ReportEntry.class).equalTo("phone", phone).findFirst();
        r.close();
        return entry == null ? 0 : entry.numOfReports;
    }

    @Test
    public void aDebtComplaintIsPostedCountedAndThanked() throws Exception {
        // a zone where it is now 14:xx, so a 12-hour clock would show
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // one report was sent before, so this one makes two and the rating question follows
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("reportSentKey", 1).commit();
        ReportActivity activity = report("+18005550101", null, null);
        // The offender number is shown grouped with dashes: "+18005550101" is displayed as
        // "+1-800-555-0101".
        assertEquals("+1-800-555-0101", activity.phoneLabel.getText().toString());

        // Choosing "Finance or Debt" routes to the debt page, and its answer then leads on to the
        // submit page.
        choose(page(activity), "Finance or Debt");
        next(page(activity));
        assertTrue(page(activity) instanceof SelectReportDebtTypeFragment);
        choose(page(activity), "I do NOT owe this debt");
        next(page(activity));
        SubmitReportFragment submit = (SubmitReportFragment) page(activity);
        choose(submit, "Robocall or recorded message");
        ((EditText) submit.getView().findViewById(R.id.report_submit_extra_edit)).setText("Calls <daily> & at night");
        next(submit);

        // Sending first asks about the call log; the positive answer attaches it, giving one log
        // element per call, two here.
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Element complaint = sentComplaint();
        // The label turns to "Sent!" only after the server replies, so this wait comes after the
        // complaint has been recorded.
        idleUntil(() -> "Sent!".equals(activity.progressLabel.getText().toString()));

        assertEquals("+18005550101", text(complaint, "OffenderPhoneNum"));
        // The consumer number is the one stored during onboarding, not one taken from the report
        // intent.
        assertEquals("+12025550199", text(complaint, "ConsumerPhoneNum"));
        assertEquals("Unknown", text(complaint, "OffenderName"));
        assertEquals("Finance or Debt", text(complaint, "CallType"));
        // The notes come back with their < and & intact after the XML is parsed, so they were
        // escaped when the complaint was built.
        assertEquals("Calls <daily> & at night", text(complaint, "UserNotes"));
        assertEquals("ExampleCompany Android", text(complaint, "ReferralSource"));
        Date sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(complaint, "ComplaintTime"));
        assertTrue(Math.abs(sent.getTime() - System.currentTimeMillis()) < 60000);
        // The time is written on a 24-hour clock, so the hour must read 14, or 15 if the hour
        // turned between setting the zone and sending; a 12-hour clock would write 02 and fail the
        // pattern.
        assertTrue(text(complaint, "ComplaintTime").matches("\\d{4}-\\d\\d-\\d\\d 1[45]:\\d\\d:\\d\\d"));
        assertEquals("I do NOT owe this debt", complaint.getElementsByTagName("Text").item(0).getTextContent());
        assertEquals("Robocall or recorded message", complaint.getElementsByTagName("Text").item(1).getTextContent());
        assertEquals(2, complaint.getElementsByTagName("log").getLength());
        // The second log entry is the contact's call, and it carries the contact's name from the
        // address book rather than the bare number.
        assertEquals("Alice Walker", complaint.getElementsByTagName("offendername").item(1).getTextContent());
        assertEquals(1, reportsOf("+18005550101"));

        // Moving looper time forward two seconds lets the delayed rating question appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog rate = latestDialog();
        assertTrue(rate.isShowing());
        tap(rate.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Thank you!", activity.progressLabel.getText().toString());
        // Accepting the rating opens a page whose data ends with the app's package id, and the
        // activity ends with the complete result code.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=" + app().getPackageName()));
        assertEquals(ReportActivity.REPORT_CODE_COMPLETE, shadowOf(activity).getResultCode());
    }

    @Test
    public void theWizardRoutesScamAndOtherAndKeepsNextDisabledUntilACallTypeIsChosen() {
        ReportActivity activity = report("+18005550101", null, null);
        ReportFragmentBase first = page(activity);
        Button nextButton = first.getView().findViewById(R.id.report_btn_next);
        // Next starts unclickable and dimmed to 0.2 alpha, with no row selected, until a call type
        // is chosen.
        assertFalse(nextButton.isClickable());
        assertEquals(0.2f, nextButton.getAlpha(), 0.001f);
        assertEquals(SelectReportCallTypeFragment.SELECTED_ITEM_NONE, ((SelectReportCallTypeFragment) first).getSelectedItem());

        // one of many: a second choice replaces the first
        choose(first, "Charity", "Scam or Fraud");
        assertTrue(nextButton.isClickable());
        // The second choice replaces the first, and "Scam or Fraud" is the row at index 2.
        assertEquals(2, ((SelectReportCallTypeFragment) first).getSelectedItem());
        // a second tap that comes before the list is laid out again after the first is let go
        View row = TestSupport.find(first.getView(), RecyclerView.class).getChildAt(2);
        row.performClick();
        // Two clicks on the same row with no layout between them must still leave that row
        // selected rather than turn it off.
        row.performClick();
        assertEquals(2, ((SelectReportCallTypeFragment) first).getSelectedItem());
        next(first);
        ReportFragmentBase scam = page(activity);
        assertTrue(scam instanceof SelectReportScamTypeFragment);
        // The scam page needs no answer before Next becomes clickable.
        assertTrue(scam.getView().findViewById(R.id.report_btn_next).isClickable());
        // many of many
        choose(scam, "IRS", "Lottery");
        // Both answers are kept in tap order, so this page allows several choices.
        assertEquals(Arrays.asList("IRS", "Lottery"), scam.getSelectedQuestions());
        next(scam);
        assertTrue(page(activity) instanceof SubmitReportFragment);

        ReportActivity sms = report("+18005550101", null, "You won a prize");
        choose(page(sms), "Other");
        next(page(sms));
        SubmitReportFragment submit = (SubmitReportFragment) page(sms);
        // For an SMS report choosing "Other" goes straight to the submit page, with the notes
        // prefilled as "SMS: " followed by the message.
        assertEquals("SMS: You won a prize", submit.getUserNotes());
    }

    @Test
    public void aRefusedReportShowsTheErrorAndIsStillCounted() throws Exception {
        // a withheld number leaves the complaint with no offender number, which the backend refuses
        ReportActivity activity = report("", null, null);
        choose(page(activity), "Other");
        next(page(activity));
        // With "Other" the first tap reaches the submit page and the second one sends.
        next(page(activity));
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        // backing out of the call-log question goes back to the form, which can be sent again
        latestDialog().cancel();
        TestSupport.idle();
        assertEquals(View.INVISIBLE, activity.progressBarLayout.getVisibility());
        next(page(activity));
        idleUntil(() -> latestDialog() != null && latestDialog().isShowing());
        // The negative answer sends without the call log, and the backend refuses this complaint.
        tap(latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));

        // Waits only until the label leaves "Sending...", because the exact error text comes from
        // the failed request.
        idleUntil(() -> !"Sending...".equals(activity.progressLabel.getText().toString()));
        assertNotEquals("Sent!", activity.progressLabel.getText().toString());
        // Nothing was recorded by the servers, yet the report count for the empty number still
        // went up by one.
        assertEquals(0, StandInServers.complaints().size());
        assertEquals(1, reportsOf(""));
        // Two seconds later the screen is still open: a refused report neither asks for a rating
        // nor finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void callLogPicksACallToReport() throws Exception {
        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().visible().get();
        // The log fills in asynchronously, so the test waits for both calls before reading the
        // rows.
        idleUntil(() -> log.callsRecyclerView.getAdapter().getItemCount() == 2);
        // Titles show the contact's name where one is stored, and otherwise the grouped number.
        assertEquals("[+1-800-555-0101, Alice Walker]", rows(log.callsRecyclerView, R.id.call_log_cell_title).toString());
        assertFalse(log.btnReport.isClickable());

        // Picking a row enables the report button, which then opens a report carrying that call's
        // number and name.
        tapRow(log.callsRecyclerView, R.id.call_log_cell_title, "Alice Walker");
        assertTrue(log.btnReport.isClickable());
        tap(log.btnReport);

        Intent report = shadowOf(log).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("2025550111", report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
        assertEquals("Alice Walker", report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_NAME_EXTRA));

        // Delivering the complete result back to the call log closes it.
        shadowOf(log).receiveResult(report, ReportActivity.REPORT_CODE_COMPLETE, null);
        assertTrue(log.isFinishing());
    }

    @Test
    public void complaintXmlEscapesValuesAndFallsBackForCallsWithoutNameOrDate() throws Exception {
        ContactModel named = new ContactModel("2025550111");
        named.setName("Al & Co");
        CallModel withName = new CallModel(named);
        // Subtracting the default zone's offset at that instant makes the local wall-clock time
        // equal the fixed value's UTC time, so the formatted activitytime is the same in every
        // zone.
        withName.setDate(new Date(1593785100000L - java.util.TimeZone.getDefault().getOffset(1593785100000L)));
        CallModel withPhone = new CallModel(new ContactModel("8005550101"));
        // A call with no contact exercises both fallbacks: no name and no date.
        CallModel withNothing = new CallModel(null);
        ArrayList<String> questions = new ArrayList<>(Arrays.asList("IRS"));

        // The first argument becomes UserNotes and the fifth becomes OffenderName; apostrophes are
        // escaped as &#39; and double quotes as &quot;.
        String xml = ComplaintModel.xml("a<b", "tx-1", "1", "2", "O'Neil \"Big\"", "Scam", "now", "ref",
                questions, new ArrayList<>(Arrays.asList(withName, withPhone, withNothing)));
        assertTrue(xml.contains("<UserNotes>a&lt;b</UserNotes>"));
        assertTrue(xml.contains("<OffenderName>O&#39;Neil &quot;Big&quot;</OffenderName>"));
        Element root = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        // A parser undoes the escaping, so a stored name containing an ampersand reads back
        // unchanged.
        assertEquals("Al & Co", root.getElementsByTagName("offendername").item(0).getTextContent());
        assertEquals("14:05 07-03-2020", root.getElementsByTagName("activitytime").item(0).getTextContent());
        // A call with a number but no name uses the grouped number as its offender name:
        // "8005550101" becomes "800-555-0101".
        assertEquals("800-555-0101", root.getElementsByTagName("offendername").item(1).getTextContent());
        // A call with neither name nor date falls back to "UNKNOWN" and "UNKNOWN_DATE".
        assertEquals("UNKNOWN", root.getElementsByTagName("offendername").item(2).getTextContent());
        assertEquals("UNKNOWN_DATE", root.getElementsByTagName("activitytime").item(2).getTextContent());
        // The chosen question is answered "Yes" in the complaint.
        assertEquals("Yes", root.getElementsByTagName("answer").item(0).getTextContent());
    }

    @Test
    public void csvReaderSplitsEachLineOnCommas() {
        // Three lines give three rows: the middle line "2,," yields a single field, so trailing
        // empty fields are dropped, and the last line "x" has no commas and no newline yet is
        // still read as one field.
        List<String[]> rows = CSVReader.read(new ByteArrayInputStream("1,Robocall,+18005550101\n2,,\nx".getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, rows.size());
        assertEquals("+18005550101", rows.get(0)[2]);
        assertEquals(1, rows.get(1).length);
        assertEquals("x", rows.get(2)[0]);
    }
}
