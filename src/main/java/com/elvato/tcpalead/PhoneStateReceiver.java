/*
 * Reacts to phone-state and outgoing-call broadcasts to screen incoming callers. For an incoming
 * number not in the contacts, it adds a floating report button over other apps and asks
 * ContactsManager whether the number is an offender; on a positive answer it pulses the button and
 * shows a spam banner. Tapping the button tries to end the call and opens ReportActivity. When an
 * answered call ends, the overlays are removed and ReportRequestActivity asks whether to report
 * the caller. The overlay views, the number and the call times live in static fields so they carry
 * from one broadcast to the next.
 */
package com.elvato.tcpalead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * This component receives phone call state events.
 */
public class PhoneStateReceiver extends BroadcastReceiver implements ContactsManager.IContactsOperationIsNumberAnOffenderDelegate
{
    /**
     * Overlays with these flags neither take focus nor block touches outside their bounds. They
     * also keep the screen on and show over the lock screen during a call.
     */
    static final int WIDGET_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

    static View btnReportLayout = null;
    static View spamBannerLayout = null;
    static ImageView btnReport = null;

    /**
     * True from an outgoing-call broadcast until a state other than ringing or off-hook arrives;
     * while it is set, state broadcasts are ignored.
     */
    private static boolean isOutgoingCall = false;
    static String phone = null;
    /**
     * Set when the call goes off-hook. It stays 0 for a call that only rang, which suppresses the
     * report prompt when that call ends.
     */
    static long callStartTime = 0;
    static long callEndTime = 0;

    /**
     * The context of the call whose number is being checked, for onNumberChecked.
     */
    private Context checkContext = null;

    @Override
    public void onNumberChecked(String number, boolean spam) {
        // Uses the context stored in checkContext just before checkIfNumberIsOffender was called.
        onNumberChecked(number, spam, checkContext);
    }

    /**
     * Called once a number has been checked; for an offender it highlights
     * the report button and shows the spam banner.
     */
    public void onNumberChecked(String number, boolean spam, final Context context){
        // Does nothing for a clean number, or when the report button has already been removed, for
        // example because the call ended.
        if (PhoneStateReceiver.btnReportLayout != null && spam) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.btn_report_from_call_on_spam_animation);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting the animation each time it ends makes the pulse loop until the
                    // view is removed.
                    animation.reset();
                    animation.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            PhoneStateReceiver.btnReport.startAnimation(anim);

            showSpamBanner(context);
        }
    }

    public static void showReportActivity(Context context){
        Intent reportIntent = new Intent(context, ReportActivity.class);
        reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Uses the static phone, which holds the last incoming number seen.
        reportIntent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        context.startActivity(reportIntent);
    }

    private void showReportWidget(final Context context){
        // Only one report button exists at a time; a later ringing or off-hook broadcast finds it
        // present and adds nothing.
        if(btnReportLayout == null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams buttonParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                getWidgetOverlayType(),
                WIDGET_FLAGS,
                PixelFormat.TRANSPARENT);

            int btnSize = (int) context.getResources().getDimension(R.dimen.btn_report_layout_size);

            // The full-size params from the constructor are replaced by a square of
            // btn_report_layout_size, placed on the right edge and offset 250 pixels down.
            buttonParams.height = btnSize;
            buttonParams.width = btnSize;
            buttonParams.windowAnimations = android.R.style.Animation_Toast;
            buttonParams.gravity = Gravity.RIGHT;
            buttonParams.y = 250;

            btnReportLayout = LayoutInflater.from(context).inflate(R.layout.btn_report_from_call_layout, null);

            PhoneStateReceiver.btnReport = btnReportLayout.findViewById(R.id.btn_report_from_call_image_view);
            PhoneStateReceiver.btnReport.setImageResource(R.drawable.btn_report_from_call);
            PhoneStateReceiver.btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zeroing both times keeps the end-of-call broadcast from also showing the
                    // report prompt, since ReportActivity is opened here instead.
                    PhoneStateReceiver.callEndTime = 0;
                    PhoneStateReceiver.callStartTime = 0;
                    endCall(context);
                    hideReportWidget(context);

                    PhoneStateReceiver.showReportActivity(context);
                }
            });

            wm.addView(btnReportLayout, buttonParams);
        }
    }

    private void showSpamBanner(final Context context){
        if(spamBannerLayout == null) {
            spamBannerLayout = LayoutInflater.from(context).inflate(R.layout.spam_banner_layout, null);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            WindowManager.LayoutParams bannerParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.spam_banner_height),
                    getWidgetOverlayType(),
                    WIDGET_FLAGS,
                    PixelFormat.TRANSPARENT);

            bannerParams.windowAnimations = android.R.style.Animation_Toast;
            bannerParams.alpha = 0.95f;
            bannerParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            ImageView logo = spamBannerLayout.findViewById(R.id.spam_banner_logo);
            logo.setImageResource(R.drawable.spam_banner_logo);

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.spam_banner_idle_animation);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting on each end keeps the logo animation looping for as long as the
                    // banner stays up.
                    animation.reset();
                    animation.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            logo.startAnimation(anim);

            wm.addView(spamBannerLayout, bannerParams);
        }
    }

    private void hideSpamBanner(Context context){
        if(spamBannerLayout != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(spamBannerLayout);
            spamBannerLayout = null;
        }
    }

    /**
     * Reaches the telephony service through reflection on getITelephony and endCall, which are not
     * part of the public API. Any exception, such as a missing method or denied access, is printed
     * and the call continues.
     */
    private void endCall(Context context){
        try {

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");

            m.setAccessible(true);
            Object telephonyService = m.invoke(tm);

            c = Class.forName(telephonyService.getClass().getName());
            m = c.getDeclaredMethod("endCall");
            m.setAccessible(true);
            m.invoke(telephonyService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Also removes the spam banner, so both overlays are cleared when the call ends or the report
     * button is tapped.
     */
    private void hideReportWidget(Context context){
        if(btnReportLayout != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(btnReportLayout);

            btnReportLayout = null;
            btnReport = null;
        }

        hideSpamBanner(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Nothing happens until the terms are accepted and the core permissions are granted.
        SettingsManager.attachToContext(context);

        if(!SettingsManager.isTOSAccepted())
            return;

        if(!SettingsManager.allCorePermissionsGranted(context))
            return;

        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            isOutgoingCall = true;
        } else {
            if (isOutgoingCall) {
                //Need to wait until the outgoing call is ended
                //to pick up next incoming call
                if (!state.equals(TelephonyManager.EXTRA_STATE_RINGING)
                        && !state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    isOutgoingCall = false;
                }
            } else {
                //incoming call will have an incoming number
                final String incomingPhone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                // Broadcasts without an incoming number are ignored.
                if(incomingPhone != null) {
                    // phone is null only before the first incoming number in this process, so
                    // Realm is initialised there once.
                    if(phone == null)
                        Realm.init(context);

                    phone = incomingPhone;

                    //Call is over: remove the overlay and offer to report an unknown caller
                    if (!state.equals(TelephonyManager.EXTRA_STATE_RINGING)
                            && !state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

                        hideReportWidget(context);

                        callEndTime = System.currentTimeMillis();

                        // Example: ringing, then off-hook at t=1000, then idle gives callStartTime
                        // 1000 and callEndTime now, so the prompt appears. Ringing followed by
                        // idle leaves callStartTime at 0, so no prompt appears.
                        if(callEndTime != 0 && callStartTime != 0) {
                            if(ContactsManager.isPhoneNumberInContactList(phone, context)) {
                                // Known contacts are offered for reporting only when settings
                                // allow it; unknown callers always are.
                                if(SettingsManager.shouldReportKnownNumbers())
                                    askToReportPhone(context, "Known number detected", false);
                            } else {
                                askToReportPhone(context, "Unknown number detected", true);
                            }
                        }

                        // Reset so that the next call starts from zero.
                        callStartTime = 0;
                        callEndTime = 0;
                    } else {
                        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            // Marks the call as answered; a ringing state leaves callStartTime
                            // unchanged.
                            callStartTime = System.currentTimeMillis();
                        }

                        // Waits 800 ms in 100 ms steps, then, for a number not in the contacts,
                        // shows the report button and starts the offender check.
                        Thread thread = new Thread() {
                            private int sleepTime = 800;

                            @Override
                            public void run() {
                                super.run();

                                try {
                                    //Thread sleep
                                    for (int waited = 0; waited < sleepTime; waited += 100) {
                                        sleep(100);
                                    }

                                } catch (Exception e) {
                                }

                                if (!ContactsManager.isPhoneNumberInContactList(phone, context)) {
                                    showReportWidget(context);

                                    // Must be set before the check starts, because the
                                    // one-argument onNumberChecked reads it.
                                    checkContext = context;
                                    // The receiver is handed to ContactsManager by weak reference.
                                    WeakReference<ContactsManager.IContactsOperationIsNumberAnOffenderDelegate> delegate = new WeakReference<ContactsManager.IContactsOperationIsNumberAnOffenderDelegate>(PhoneStateReceiver.this);
                                    ContactsManager.checkIfNumberIsOffender(ContactsManager.normalizePhoneNumber(phone), delegate, context);
                                }
                            }
                        };

                        // run() executes the body on the current thread, so the receiver waits
                        // through the 800 ms before returning.
                        thread.run();
                    }
                }

            }
        }
    }

    /**
     * Opens the report prompt in a new task, kept out of recents, passing the number, the title
     * and whether the caller is unknown.
     */
    private static void askToReportPhone(Context context, String title, boolean unknownCaller){
        Intent reportIntent = new Intent(context, ReportRequestActivity.class);
        reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        reportIntent.putExtra(ReportRequestActivity.REPORT_REQUEST_PHONE, phone);
        reportIntent.putExtra(ReportRequestActivity.REPORT_REQUEST_TITLE, title);
        reportIntent.putExtra(ReportRequestActivity.REPORT_REQUEST_IS_UNKNOWN, unknownCaller);

        context.startActivity(reportIntent);
    }

    private int getWidgetOverlayType(){
        // From Android O, overlays must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return WindowManager.LayoutParams.TYPE_PHONE;
        else
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
