/*
 * Helpers that Robolectric tests share. They reset the app's statics by reflection, register the
 * content provider and start the HTTPS servers, then drive the main looper, find views and list
 * rows, and count stored Realm objects. onboarded runs freshInstall first and then walks through
 * the onboarding steps. idleUntil is for work on other threads, which only reaches the test once
 * the main looper runs what it posted.
 */
package com.elvato.tcpalead;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.telecom.TelecomManager;

import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import host.PhoneProvider;
import host.StandInServers;
import io.realm.Realm;
import io.realm.RealmObject;

/**
 * What every test starts from: the app's static state put back (Robolectric keeps statics between
 * tests), the host's provider registered and the stand-in servers up.
 */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Looks the field up on this exact class only, not its superclasses, and passes null as the
     * instance, so only static fields work; any lookup or access failure becomes an
     * AssertionError, which fails the test without callers declaring checked exceptions.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a static field through the same reflective lookup; failures become an AssertionError
     * here as well.
     */
    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: nothing stored, nothing granted. */
    static void freshInstall() throws Exception {
        setStatic(SettingsManager.class, "__context", null);
        setStatic(SettingsManager.class, "__consumerPhone", null);
        setStatic(SettingsManager.class, "alreadyAskedForSMSPermissions", false);
        setStatic(ContactsManager.class, "__activity", null);
        setStatic(ContactsManager.class, "__spamEntryContactId", null);
        // Nulling the context and default configuration lets the next Realm.init build a
        // configuration again; init does nothing while applicationContext is set.
        setStatic(Realm.class, "applicationContext", null);
        setStatic(Realm.class, "defaultConfiguration", null);
        ((Map<?, ?>) getStatic(Realm.class, "stores")).clear();
        setStatic(PhoneStateReceiver.class, "btnReportLayout", null);
        setStatic(PhoneStateReceiver.class, "spamBannerLayout", null);
        setStatic(PhoneStateReceiver.class, "btnReport", null);
        setStatic(PhoneStateReceiver.class, "isOutgoingCall", false);
        setStatic(PhoneStateReceiver.class, "phone", null);
        setStatic(PhoneStateReceiver.class, "callStartTime", 0L);
        setStatic(PhoneStateReceiver.class, "callEndTime", 0L);
        setStatic(SMSReceiver.class, "smsWidgetLayout", null);
        setStatic(MainActivity.class, "importingSpamNumbers", false);
        // a click's re-enabling runs on the main looper, which a finished test may not have idled
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // Each call registers a new provider, whose database lives only in memory, so contacts and
        // calls start empty.
        PhoneProvider.register();
        // start returns at once after the first call, so the servers stay up across tests;
        // clearing drops complaints that earlier tests sent.
        StandInServers.start();
        StandInServers.clearComplaints();
        // Attached last, after its statics were nulled above, so it starts from the restored
        // state.
        SettingsManager.attachToContext(app());
    }

    /** The state the onboarding leaves: tutorial seen, own number set, all granted, terms accepted. */
    static void onboarded() throws Exception {
        // freshInstall nulled Realm's context, so Realm.init at the end sets up the default
        // configuration again; without it getDefaultInstance throws.
        freshInstall();
        SettingsManager.setTutorialWasShown(true);
        SettingsManager.setConsumerPhone("+12025550199");
        grantCorePermissions();
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG);
        SettingsManager.acceptTOS();
        Realm.init(app());
    }

    /**
     * Besides granting these four permissions, this makes the app the default dialer.
     */
    static void grantCorePermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        TelecomManager telecom = (TelecomManager) app().getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setDefaultDialerPackage(app().getPackageName());
    }

    /**
     * Runs only the main-looper tasks that are due now; it does not wait for background threads,
     * for which idleUntil exists.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as the user does, and lets the main looper run what the tap posted. */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /**
     * Depth-first search in child order that checks the root itself first; returns the first view
     * of that type, or null when none exists.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The cast throws if the latest dialog is of another class.
     */
    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Lays the list out, and gives the text of each row's label with that id. */
    static List<String> rows(RecyclerView list, int labelId) {
        // Measures and lays out at exactly 1080x1920 so the list creates its row views; only rows
        // laid out within that area become children, so rows further down are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row without a view of that id fails here with a NullPointerException.
            texts.add(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row whose label with that id shows the text. */
    static void tapRow(RecyclerView list, int labelId, String text) {
        // rows lays the list out again first. If no row shows the text, indexOf gives -1 and the
        // tap fails on the missing child.
        tap(list.getChildAt(rows(list, labelId).indexOf(text)));
    }

    static int count(Class<? extends RealmObject> type) {
        // Throws unless Realm.init has run, as onboarded does; the instance is closed before the
        // count is returned.
        Realm r = Realm.getDefaultInstance();
        int n = r.where(type).findAll().size();
        r.close();
        return n;
    }

    /** Runs the main looper until the condition holds; background work answers there. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds; the condition is checked after each idle, so one already true
        // returns after a single pass.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            // The short sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(5);
        }
    }
}
