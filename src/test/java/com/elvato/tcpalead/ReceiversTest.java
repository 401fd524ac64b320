/*
 * Robolectric tests cover the call-state and SMS broadcast receivers and the report-request
 * screen. Each test starts onboarded, with one stored contact and one number in the Realm spam
 * list. It sends system broadcasts built by callState and sms, then checks three things: the
 * overlay views the receivers keep in static fields, the intents they start, and SettingsManager
 * flags. The overlays keep animating while attached, so each broadcast is followed by nextFrame,
 * and waits go through this class's idleUntil so that frames keep advancing while the condition is
 * polled.
 */
package com.elvato.tcpalead;

import static com.elvato.tcpalead.TestSupport.app;
import static com.elvato.tcpalead.TestSupport.find;
import static com.elvato.tcpalead.TestSupport.latestDialog;
import static com.elvato.tcpalead.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvato.tcpalead.models.SpamEntry;
import com.elvato.tcpalead.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import host.PhoneProvider;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * SPAMMER is put in the spam list in setUp; STRANGER is in neither the spam list nor the
     * contacts.
     */
    private static final String SPAMMER = "+18005550101";
    private static final String STRANGER = "+13055550177";

    @Before
    public void setUp() throws Exception {
        TestSupport.onboarded();
        // The contact is stored with formatting, while calls and messages below arrive as
        // "2025550111", so the receivers must match the two forms as the same number.
        PhoneProvider.addContact(app().getContentResolver(), "Alice Walker", "(202) 555-0111");
        // The spam entry is written in its own transaction before any broadcast, so the receivers
        // can already find SPAMMER when the first call rings.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.createObject(SpamEntry.class).phone = SPAMMER);
    }

    /**
     * Sends a phone-state broadcast with the given state and incoming number, then advances a
     * frame so the receiver's view changes have run before the caller asserts.
     */
    private static void callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app().sendBroadcast(intent);
        nextFrame();
    }

    /** The overlays' animations loop for as long as they show: frames run only as time passes. */
    private static void nextFrame() {
        // After queued work is idled, moving the main looper 50 ms forward lets the pending frame
        // callbacks run once in a bounded step, instead of idling on a loop that never empties.
        ShadowChoreographer.setPaused(true);
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Like TestSupport.idleUntil, but letting frames run: a shown overlay holds back the main
     * looper's other work until its next frame is drawn.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each poll advances a frame before it checks the condition; otherwise work held behind an
        // overlay's next frame would never run, and the wait could not succeed.
        TestSupport.idleUntil(() -> {
            nextFrame();
            return condition.call();
        });
    }

    private static Intent nextStarted() {
        // Intents started by the receivers are recorded on the application's shadow; each call
        // removes and returns the oldest one, or null when none remain.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** An SMS-DELIVER PDU in UCS-2, with the concatenation header when the message has parts. */
    private static byte[] pdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(parts > 1 ? 0x44 : 0x04);
        String digits = from.replace("+", "");
        // The address length counts digits, not bytes, and leaves out the plus sign, which only
        // decides the type byte written next.
        pdu.write(digits.length());
        pdu.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with 0xF: "18005550101" becomes 0x81 0x00 0x55 0x05 0x01 0xF1.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00});
        // A message in several parts gets a header carrying the part count and this part's 1-based
        // index, so the receiver can join the parts; a single part has no header.
        byte[] header = parts > 1 ? new byte[]{5, 0, 3, 42, (byte) parts, (byte) part} : new byte[0];
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // This one byte holds header plus body length: the longest part used here has 65
        // characters, giving 6 + 130 = 136 bytes.
        pdu.write(header.length + body.length);
        pdu.writeBytes(header);
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /**
     * Each string becomes one part, numbered from 1 with the total count, and all parts travel in
     * a single broadcast; the receiver is expected to join them in order into one text.
     */
    private static void sms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i], i + 1, parts.length);
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        app().sendBroadcast(intent);
        nextFrame();
    }

    private static String smsTitle() {
        // Reads the overlay's title, which the SMS receiver fills in after the sender has been
        // looked up, so callers poll it through idleUntil.
        return ((TextView) SMSReceiver.smsWidgetLayout.findViewById(R.id.spam_title_text_view)).getText().toString();
    }

    @Test
    public void aCallFromASpammerShowsTheReportButtonAndBannerThenAsksToReport() throws Exception {
        callState(TelephonyManager.EXTRA_STATE_RINGING, SPAMMER);
        // The report button is attached as soon as the phone rings; the spam banner appears only
        // later, so the test waits for the receiver to set it and runs one more frame before
        // checking it is attached.
        assertTrue(PhoneStateReceiver.btnReportLayout.isAttachedToWindow());
        idleUntil(() -> PhoneStateReceiver.spamBannerLayout != null);
        nextFrame();
        assertTrue(PhoneStateReceiver.spamBannerLayout.isAttachedToWindow());

        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, SPAMMER);
        // Once an answered spam call ends, both overlays are removed and their static fields
        // cleared, and a report request is started for the unknown number.
        callState(TelephonyManager.EXTRA_STATE_IDLE, SPAMMER);
        assertNull(PhoneStateReceiver.btnReportLayout);
        assertNull(PhoneStateReceiver.spamBannerLayout);
        Intent ask = nextStarted();
        assertEquals(ReportRequestActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("Unknown number detected", ask.getStringExtra(ReportRequestActivity.REPORT_REQUEST_TITLE));
        assertTrue(ask.getBooleanExtra(ReportRequestActivity.REPORT_REQUEST_IS_UNKNOWN, false));
        assertEquals(SPAMMER, ask.getStringExtra(ReportRequestActivity.REPORT_REQUEST_PHONE));
    }

    @Test
    public void callOverlaysAndPromptsFollowTheCaller() throws Exception {
        // a stranger gets the button but no banner; tapping it opens the report
        callState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        assertTrue(PhoneStateReceiver.btnReportLayout.isAttachedToWindow());
        // Tapping the report button while the phone rings removes both overlays and opens the
        // report for that caller at once.
        tap(PhoneStateReceiver.btnReport);
        assertNull(PhoneStateReceiver.btnReportLayout);
        assertNull(PhoneStateReceiver.spamBannerLayout);
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(STRANGER, report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
        // A call already reported from the overlay starts no further prompt when it ends.
        callState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertNull(nextStarted());

        // an unanswered call asks nothing
        callState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        callState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertNull(nextStarted());

        // a contact gets no overlay, and is asked about while known numbers are reported
        callState(TelephonyManager.EXTRA_STATE_RINGING, "2025550111");
        assertNull(PhoneStateReceiver.btnReportLayout);
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "2025550111");
        callState(TelephonyManager.EXTRA_STATE_IDLE, "2025550111");
        Intent ask = nextStarted();
        assertEquals("Known number detected", ask.getStringExtra(ReportRequestActivity.REPORT_REQUEST_TITLE));
        assertFalse(ask.getBooleanExtra(ReportRequestActivity.REPORT_REQUEST_IS_UNKNOWN, true));

        // With known-number reporting turned off, the same answered contact call ends without a
        // prompt.
        SettingsManager.setReportKnownNumbers(false);
        callState(TelephonyManager.EXTRA_STATE_OFFHOOK, "2025550111");
        callState(TelephonyManager.EXTRA_STATE_IDLE, "2025550111");
        assertNull(nextStarted());
        // nor is that answered call's start carried over to a stranger who only rings
        callState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        callState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertNull(nextStarted());
    }

    @Test
    public void reportRequestForAKnownNumberCanTurnOffKnownNumberPrompts() {
        Intent intent = new Intent(app(), ReportRequestActivity.class);
        intent.putExtra(ReportRequestActivity.REPORT_REQUEST_TITLE, "Known number detected");
        intent.putExtra(ReportRequestActivity.REPORT_REQUEST_IS_UNKNOWN, false);
        ReportRequestActivity request = Robolectric.buildActivity(ReportRequestActivity.class, intent).setup().get();
        // The request activity shows its dialog during setup, titled from the intent extra.
        AlertDialog dialog = latestDialog();
        assertEquals("Known number detected", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        CheckBox never = find(dialog.getWindow().getDecorView(), CheckBox.class);
        assertEquals("Never report known numbers", never.getText().toString());
        // For a known number the box starts checked, so declining without touching it turns
        // known-number prompts off and finishes the screen.
        assertTrue(never.isChecked());

        tap(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(SettingsManager.shouldReportKnownNumbers());
        assertTrue(request.isFinishing());
    }

    @Test
    public void reportRequestForAnUnknownNumberOpensTheReport() {
        // The intent carries no phone extra, yet the report opened below carries STRANGER, so the
        // number comes from PhoneStateReceiver's static phone field, which the test sets directly.
        TestSupport.setStatic(PhoneStateReceiver.class, "phone", STRANGER);
        Intent intent = new Intent(app(), ReportRequestActivity.class);
        intent.putExtra(ReportRequestActivity.REPORT_REQUEST_TITLE, "Unknown number detected");
        intent.putExtra(ReportRequestActivity.REPORT_REQUEST_IS_UNKNOWN, true);
        ReportRequestActivity request = Robolectric.buildActivity(ReportRequestActivity.class, intent).setup().get();
        AlertDialog dialog = latestDialog();
        // Unknown-number requests show no checkbox, and accepting leaves the known-number setting
        // unchanged.
        assertNull(find(dialog.getWindow().getDecorView(), CheckBox.class));

        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent report = shadowOf(request).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(STRANGER, report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
        assertTrue(SettingsManager.shouldReportKnownNumbers());
        // The request screen stays open after it starts the report.
        assertFalse(request.isFinishing());
    }

    @Test
    public void anSmsFromASpammerShowsItsWholeTextAsSpamAndCanBeReported() throws Exception {
        // Two parts are sent in one broadcast, and the body shows them joined with no separator
        // added, so the trailing space in the first part is kept.
        sms(SPAMMER, "You won a cruise! ", "Call back now.");
        View widget = SMSReceiver.smsWidgetLayout;
        assertTrue(widget.isAttachedToWindow());
        assertEquals("You won a cruise! Call back now.", ((TextView) widget.findViewById(R.id.sms_widget_sms_body)).getText().toString());
        // The title starts as something else and only becomes "SPAM" after the lookup, so the test
        // waits for it before checking the identified-by line.
        idleUntil(() -> smsTitle().equals("SPAM"));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.identified_by_text_view).getVisibility());

        // The negative button removes the overlay and opens a report that carries the joined text
        // and the SMS flag.
        tap(widget.findViewById(R.id.sms_widget_btn_negative));
        assertNull(SMSReceiver.smsWidgetLayout);
        Intent report = nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(SPAMMER, report.getStringExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA));
        assertEquals("You won a cruise! Call back now.", report.getStringExtra(ReportActivity.REPORT_DETAILS_MESSAGE_EXTRA));
        assertTrue(report.getBooleanExtra(ReportActivity.REPORT_IS_SMS_EXTRA, false));
    }

    @Test
    public void anSmsFromAStrangerIsUnknownAndFromAContactShowsNothing() throws Exception {
        // A message from a stored contact attaches no overlay at all.
        sms("2025550111", "Lunch?");
        assertNull(SMSReceiver.smsWidgetLayout);

        // a long message scrolls inside the overlay, above its buttons, to its last line
        sms(STRANGER, "Your parcel is waiting at the depot and will be sent back unless ",
                "you confirm the delivery address today on the courier's website. ",
                "Fees apply after two days. Reply STOP to end these messages now.");
        idleUntil(() -> smsTitle().equals("UNKNOWN"));
        View widget = SMSReceiver.smsWidgetLayout;
        View body = widget.findViewById(R.id.sms_widget_sms_body);
        ScrollView scroll = (ScrollView) body.getParent();
        // The parent of the button row ends exactly at the widget's bottom edge, so the buttons
        // stay in view while the long text scrolls above them.
        assertEquals(widget.getHeight(), ((View) widget.findViewById(R.id.sms_widget_btn_positive).getParent()).getBottom());
        assertTrue(scroll.canScrollVertically(1));
        // scrollTo clamps at the end, so once scrolled the offset plus the viewport height equals
        // the body height and no further downward scroll is possible.
        scroll.scrollTo(0, body.getHeight());
        assertEquals(body.getHeight(), scroll.getScrollY() + scroll.getHeight());
        assertFalse(scroll.canScrollVertically(1));
        assertEquals(View.GONE, widget.findViewById(R.id.identified_by_text_view).getVisibility());
        // The positive button just dismisses the overlay: nothing is started and the static field
        // is cleared.
        tap(SMSReceiver.smsWidgetLayout.findViewById(R.id.sms_widget_btn_positive));
        assertNull(SMSReceiver.smsWidgetLayout);
        assertNull(nextStarted());
    }
}
