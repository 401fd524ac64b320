/*
 * Robolectric tests drive the first-run flow: the starter screen's routing, then the tutorial,
 * permissions, terms and full-screen web pages. Each test begins from TestSupport.freshInstall().
 * The routing test then changes one stored flag or grant at a time, and pauses and resumes the
 * same starter so it picks its next screen again after each change. The other tests build one
 * screen each and check three things: intents taken from the activity shadow, values stored
 * through SettingsManager, and whether the activity finishes with the expected result code.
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

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.elvato.tcpalead.utils.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    @Before
    public void setUp() throws Exception {
        // Every test assumes the state freshInstall leaves: no tutorial shown, no permissions
        // granted and no terms accepted, which is why the starter's first choice is the tutorial.
        TestSupport.freshInstall();
    }

    /**
     * Getting the next started activity removes that intent from the shadow's queue, so each call
     * sees only screens started since the previous call; null means nothing was started.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void starterRoutesTutorialThenPermissionsThenTermsThenMainScreen() throws Exception {
        // setup() runs create, start and resume, and the starter makes its first routing choice
        // during these steps.
        ActivityController<StarterActivity> starter = Robolectric.buildActivity(StarterActivity.class).setup();
        assertEquals(TutorialActivity.class.getName(), nextScreen(starter.get()));

        SettingsManager.setTutorialWasShown(true);
        // Pausing and resuming the same starter makes it route again with the changed state,
        // without building a new activity.
        starter.pause().resume();
        assertEquals(PermissionsRequestActivity.class.getName(), nextScreen(starter.get()));

        // the permissions alone are not enough: the app must also be the default dialer
        shadowOf(app()).grantPermissions(SettingsManager.READ_PHONE_STATE_PERMISSION, SettingsManager.READ_CONTACTS_PERMISSION,
                SettingsManager.WRITE_CONTACTS_PERMISSION, SettingsManager.MODIFY_AUDIO_SETTINGS_PERMISSION);
        starter.pause().resume();
        assertEquals(PermissionsRequestActivity.class.getName(), nextScreen(starter.get()));

        // grantCorePermissions covers what the four grants above did not, and only after it does
        // the starter move on from the permissions screen to the terms.
        TestSupport.grantCorePermissions();
        starter.pause().resume();
        assertEquals(TutorialTOSActivity.class.getName(), nextScreen(starter.get()));

        SettingsManager.acceptTOS();
        starter.pause().resume();
        assertEquals(MainActivity.class.getName(), nextScreen(starter.get()));
    }

    @Test
    public void tutorialAsksForTheNumberOnItsLastPageAndKeepsTheDialogOpenOnEmptyEntry() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The pager holds five pages, so index 4 is the last one; jumping there without smooth
        // scrolling and then idling is what brings up the number prompt.
        assertEquals(5, tutorial.viewPager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tutorial.swipeLeftLabel.getVisibility());

        tutorial.viewPager.setCurrentItem(4, false);
        TestSupport.idle();
        AlertDialog ask = latestDialog();
        assertTrue(ask.isShowing());
        // The negative button on the first prompt leads to a second dialog for typing the number,
        // which latestDialog then returns.
        tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));

        AlertDialog manual = latestDialog();
        TestSupport.idle();
        EditText input = find(manual.getWindow().getDecorView(), EditText.class);
        // An empty entry must leave the manual dialog open, store no number and keep the tutorial
        // running; a positive button that always dismissed its dialog would fail the isShowing
        // check.
        input.setText("");
        tap(manual.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(manual.isShowing());
        assertNull(SettingsManager.getConsumerPhone());
        assertFalse(tutorial.isFinishing());

        // Formatting is stripped on save: "(202) 555-0123" is stored as "2025550123", and only
        // then is the tutorial marked shown and finished.
        input.setText("(202) 555-0123");
        tap(manual.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("2025550123", SettingsManager.getConsumerPhone());
        // Idling lets the dialog's dismissal run before the check that it is gone.
        TestSupport.idle();
        assertFalse(manual.isShowing());
        assertTrue(SettingsManager.tutorialWasShown());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialTakesTheDetectedNumberWhenAllowed() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With READ_PHONE_STATE granted and a line number set on the telephony shadow, the first
        // prompt's positive button takes the detected number without a manual entry.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+1 202-555-0150");
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        tutorial.viewPager.setCurrentItem(4, false);
        TestSupport.idle();

        tap(latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // The detected "+1 202-555-0150" keeps its plus sign but loses spaces and dashes, giving
        // "+12025550150".
        assertEquals("+12025550150", SettingsManager.getConsumerPhone());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void permissionsScreenAsksThenOffersSettingsWhenBlockedAndFinishesOnceGranted() {
        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class).setup().get();
        // Creating the screen requests the core permissions straight away, using the shared
        // request code.
        assertEquals(SettingsManager.CORE_PERMISSIONS_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);
        // The first started intent is discarded; the one after it must ask to change the default
        // dialer.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(View.INVISIBLE, screen.btnOpenSettings.getVisibility());

        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Every requested permission is reported as denied, which must show the settings button
        // and the blocked title rather than finish the screen.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(SettingsManager.CORE_PERMISSIONS_REQUEST_CODE, asked, denied);
        assertEquals(View.VISIBLE, screen.btnOpenSettings.getVisibility());
        assertEquals(app().getString(R.string.permissions_blocked), screen.titleLabel.getText().toString());
        assertFalse(screen.isFinishing());

        tap(screen.btnOpenSettings);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());

        TestSupport.grantCorePermissions();
        // A fresh int array is all zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted; the screen then finishes with the permissions result code.
        screen.onRequestPermissionsResult(SettingsManager.CORE_PERMISSIONS_REQUEST_CODE, asked, new int[asked.length]);
        assertTrue(screen.isFinishing());
        assertEquals(StarterActivity.STARTER_CODE_PERMISSIONS, shadowOf(screen).getResultCode());
    }

    @Test
    public void termsShowTheBundledPageAndAgreeingRecordsIt() {
        TutorialTOSActivity terms = Robolectric.buildActivity(TutorialTOSActivity.class).setup().get();
        // The terms page is loaded from the app's bundled assets, not from the web, and nothing
        // counts as accepted until the button is tapped.
        assertEquals("file:///android_asset/tos.html", shadowOf(terms.webView).getLastLoadedUrl());
        assertFalse(SettingsManager.isTOSAccepted());

        // Agreeing both stores the acceptance and finishes with the terms result code the starter
        // expects.
        tap(terms.findViewById(R.id.tutorial_tos_btn_agree));

        assertTrue(SettingsManager.isTOSAccepted());
        assertTrue(terms.isFinishing());
        assertEquals(StarterActivity.STARTER_CODE_TOS, shadowOf(terms).getResultCode());
    }

    @Test
    public void fullScreenPageShowsABundledFileOrAWebAddress() {
        // The activity loads whichever extra it is given: a file name is resolved inside the
        // bundled assets, and a web address is loaded exactly as passed.
        Intent file = new Intent(app(), FullscreenWebActivity.class).putExtra(FullscreenWebActivity.HTML_FILE_NAME_EXTRAS, "faq.html");
        FullscreenWebActivity page = Robolectric.buildActivity(FullscreenWebActivity.class, file).setup().get();
        assertEquals("file:///android_asset/faq.html", shadowOf(page.webView).getLastLoadedUrl());

        Intent web = new Intent(app(), FullscreenWebActivity.class).putExtra(FullscreenWebActivity.WEB_URL_EXTRAS, SettingsManager.WEBSITE_URL);
        page = Robolectric.buildActivity(FullscreenWebActivity.class, web).setup().get();
        assertEquals(SettingsManager.WEBSITE_URL, shadowOf(page.webView).getLastLoadedUrl());
        // The close button finishes the page whichever source it was showing.
        tap(page.findViewById(R.id.web_view_btn_close));
        assertTrue(page.isFinishing());
    }
}
