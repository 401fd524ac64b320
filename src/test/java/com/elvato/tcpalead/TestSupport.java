package com.elvato.tcpalead;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.telecom.TelecomManager;

import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import host.PhoneProvider;
import host.StandInServers;
import io.realm.Realm;

/**
 * What every test starts from: the app's static state put back (Robolectric keeps statics between
 * tests), the host's provider registered and the stand-in servers up.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: nothing stored, nothing granted. */
    static void freshInstall() throws Exception {
        setStatic(SettingsManager.class, "__contex", null);
        setStatic(SettingsManager.class, "__consumerPhone", null);
        setStatic(SettingsManager.class, "alreadyAskedForSMSPermissions", false);
        setStatic(ContactsManager.class, "__activity", null);
        setStatic(ContactsManager.class, "__spamEntryContactId", null);
        setStatic(Realm.class, "applicationContext", null);
        setStatic(Realm.class, "defaultConfiguration", null);
        setStatic(PhoneStateReceiver.class, "btnReportLayout", null);
        setStatic(PhoneStateReceiver.class, "spamBannerLayout", null);
        setStatic(PhoneStateReceiver.class, "btnReport", null);
        setStatic(PhoneStateReceiver.class, "isOutgoingCall", false);
        setStatic(PhoneStateReceiver.class, "phone", null);
        setStatic(PhoneStateReceiver.class, "callStartTime", 0L);
        setStatic(PhoneStateReceiver.class, "callEndTime", 0L);
        setStatic(SMSReceiver.class, "smsWidgetLayout", null);
        // a click's re-enabling runs on the main looper, which a finished test may not have idled
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        PhoneProvider.register();
        StandInServers.start();
        StandInServers.clearComplaints();
        SettingsManager.attachToContext(app());
    }

    /** The state the onboarding leaves: tutorial seen, own number set, all granted, terms accepted. */
    static void onboarded() throws Exception {
        freshInstall();
        SettingsManager.setTutorialWasShown(true);
        SettingsManager.setConsumerPhone("+12025550199");
        grantCorePermissions();
        shadowOf(app()).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG);
        SettingsManager.acceptTOS();
        Realm.init(app());
    }

    static void grantCorePermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        TelecomManager telecom = (TelecomManager) app().getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setDefaultDialerPackage(app().getPackageName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as the user does, and lets the main looper run what the tap posted. */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** Runs the main looper until the condition holds; background work answers there. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(5);
        }
    }
}
