/*
 * Keeps app settings and counters in the default SharedPreferences and wraps Android permission
 * and default-dialer checks. All preference access goes through a static Context set by
 * attachToContext, which must be called before any getter or setter. Only
 * storeLastCallActivityDate checks for a missing context. Writes use commit, so each value is
 * stored synchronously before its setter returns. Permission requests are made only on Marshmallow
 * and later, and the core-permission check also requires the app to be the default dialer.
 */
package com.elvato.tcpalead.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.elvato.tcpalead.R;

import java.util.Date;

public class SettingsManager {
    /**
     * Preference keys; renaming one loses the value already stored under it.
     */
    private static String REPORTS_SENT_KEY = "reportSentKey";
    private static String SPAM_DB_VERSION_KEY = "spamDBVersionKey";
    private static String CONSUMER_PHONE_KEY = "consumerPhoneKey";
    private static String TUTORIAL_SHOWN_KEY = "tutorialShownKey";
    private static String TOS_ACCEPTED_KEY = "tosAcceptedKey";
    private static String REPORT_KNOWN_NUMBERS_KEY = "reportKnownNumbersKey";
    private static String ASK_CALL_LOG_KEY = "askCallLogKey";
    private static String LAST_ACTIVITY_TIMESTAMP_KEY = "lastActivityTimeKey";

    public static final String WEBSITE_URL = "http://www.examplecompany.example";
    public static final String FACEBOOK_URL = "https://www.facebook.com/groups/0000000000000000/";
    public static final String EMAIL = "info@examplecompany.example";

    /**
     * Window for isLastCallActivityInRecentThreshold, in whole seconds.
     */
    private static final long lastCallActivityRecencyThresholdInSeconds = 60;
    /**
     * shouldAskToRateUs answers true whenever the sent count is a multiple of this value.
     */
    private static final int reportsToAskToRateUs = 2;

    /**
     * Process-wide and not persisted, so the SMS prompt is shown at most once per process run.
     */
    private static boolean alreadyAskedForSMSPermissions = false;
    private static int SMS_REQUEST_CODE = 254;
    public static int READ_PHONE_STATE_REQUEST_CODE = 22042;
    public static int CORE_PERMISSIONS_REQUEST_CODE = 10334;
    public static int BECOME_DEFAULT_DIALER_REQUEST_CODE = 10334;

    public static final String READ_PHONE_STATE_PERMISSION = android.Manifest.permission.READ_PHONE_STATE;
    public static final String READ_CONTACTS_PERMISSION = android.Manifest.permission.READ_CONTACTS;
    public static final String WRITE_CONTACTS_PERMISSION = android.Manifest.permission.WRITE_CONTACTS;
    public static final String READ_CALL_LOG_PERMISSION = android.Manifest.permission.READ_CALL_LOG;

    public static final String MODIFY_AUDIO_SETTINGS_PERMISSION = android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
    /**
     * The set requested at startup and checked by allCorePermissionsGranted.
     * READ_CALL_LOG_PERMISSION is not part of it, so it is never requested through this array.
     */
    static final String[] PERMISSIONS = new String[] {
        READ_PHONE_STATE_PERMISSION,
        READ_CONTACTS_PERMISSION,
        WRITE_CONTACTS_PERMISSION,
        MODIFY_AUDIO_SETTINGS_PERMISSION
    };

    public static String getReferralSourceName() {
        return "ExampleCompany Android";
    }

    /**
     * Shared by every preference method; whatever object is passed in stays referenced for the
     * life of the process.
     */
    private static Context __context = null;
    private static Context getContext() {
        return __context;
    }

    public static void attachToContext(Context a_context) {
        __context = a_context;
    }

    /**
     * In-memory copy of the stored consumer phone, filled on first read or on set.
     */
    private static String __consumerPhone = null;
    /**
     * Updates the cache first and then persists the value; passing null clears the stored value.
     */
    public static void setConsumerPhone(String a_consumerPhone) {
        __consumerPhone = a_consumerPhone;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CONSUMER_PHONE_KEY, a_consumerPhone);

        editor.commit();
    }

    /**
     * Defaults to true when the setting was never stored.
     */
    public static boolean shouldReportKnownNumbers() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean(REPORT_KNOWN_NUMBERS_KEY, true);
    }

    public static void setReportKnownNumbers(boolean a_shouldReport) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REPORT_KNOWN_NUMBERS_KEY, a_shouldReport);
        editor.commit();
    }

    /**
     * Defaults to true until setShouldAskForCallLog stores a value.
     */
    public static boolean shouldAskForCallLog() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean(ASK_CALL_LOG_KEY, true);
    }

    public static void setShouldAskForCallLog(boolean a_shouldAsk) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ASK_CALL_LOG_KEY, a_shouldAsk);
        editor.commit();
    }

    /**
     * Reads preferences only while the cache is null. If nothing is stored, it returns null, and
     * the next call reads preferences again.
     */
    public static String getConsumerPhone() {
        if (__consumerPhone != null) {

            return __consumerPhone;

        } else {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            __consumerPhone = settings.getString(CONSUMER_PHONE_KEY, null);
            return __consumerPhone;

        }
    }

    /**
     * False until acceptTOS runs; nothing here sets the value back to false.
     */
    public static boolean isTOSAccepted() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean(TOS_ACCEPTED_KEY, false);
    }

    public static void acceptTOS() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TOS_ACCEPTED_KEY, true);
        editor.commit();
    }

    public static boolean tutorialWasShown() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        return settings.getBoolean(TUTORIAL_SHOWN_KEY, false);
    }

    public static void setTutorialWasShown(boolean wasShown) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TUTORIAL_SHOWN_KEY, wasShown);
        editor.commit();
    }

    /**
     * On Marshmallow and later, it launches the default-dialer prompt when needed and then
     * requests the core permissions at once, so both are started in the same pass. Below
     * Marshmallow nothing is asked.
     */
    public static void requestPermissionsForActivity(final Activity activity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            if ( ! isDefaultDialer(activity) ) {
                requestToBecomeDefaultDialer(activity);
            }
            activity.requestPermissions(PERMISSIONS, CORE_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * The outcome reaches the activity's onActivityResult with BECOME_DEFAULT_DIALER_REQUEST_CODE.
     */
    public static void requestToBecomeDefaultDialer(Activity activity) {
        String currentPackage = activity.getPackageName();
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, currentPackage);
        activity.startActivityForResult(intent, BECOME_DEFAULT_DIALER_REQUEST_CODE);
    }

    /**
     * Saves the current time in epoch seconds. Below Oreo no timestamp is written, and the commit
     * stores nothing new.
     */
    public static void storeLastCallActivityDate() {
        Context context = getContext();
        if (context != null) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            Date now = new Date();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                editor.putLong(LAST_ACTIVITY_TIMESTAMP_KEY, now.toInstant().getEpochSecond());
            }
            editor.commit();
        }
    }

    /**
     * True when the stored timestamp is less than 60 seconds old. Example: with 1000 stored, a
     * time of 1030 gives 30 < 60, so true, while 1060 gives 60, so false. A missing value reads as
     * 0, which makes the gap huge and the answer false; below Oreo the answer is always false.
     */
    public static boolean isLastCallActivityInRecentThreshold() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        Date now = new Date();
        long lastActivityTimestamp = settings.getLong(LAST_ACTIVITY_TIMESTAMP_KEY, 0);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            long nowTimestamp = now.toInstant().getEpochSecond();
            if ((nowTimestamp - lastActivityTimestamp) < lastCallActivityRecencyThresholdInSeconds) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the version stored by setSpamDBSynced (0 if never synced) with the spam_db_version
     * dimension resource, truncated to int. Example: a stored 3 and a resource value of 4 give
     * true, until setSpamDBSynced stores 4.
     */
    public static boolean isSpamBaseOutdated () {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        int currentDBVersion = settings.getInt(SPAM_DB_VERSION_KEY, 0);
        int dbVersion = (int) getContext().getResources().getDimension(R.dimen.spam_db_version);
        return (dbVersion > currentDBVersion);
    }

    public static void setSpamDBSynced () {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();
        int dbVersion = (int) getContext().getResources().getDimension(R.dimen.spam_db_version);
        editor.putInt(SPAM_DB_VERSION_KEY, dbVersion);
        editor.commit();
    }

    /**
     * Example: with 0 reports sent, 0 % 2 == 0 gives true. After one increase, 1 % 2 is 1, so
     * false; after two increases it is true again.
     */
    public static boolean shouldAskToRateUs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        int reportsSent = settings.getInt(REPORTS_SENT_KEY, 0);

        if (reportsSent % reportsToAskToRateUs == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one to the count that shouldAskToRateUs reads. A missing count starts at 0, so the
     * first call stores 1.
     */
    public static void increaseSentReports () {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = settings.edit();

        int reportsSent = settings.getInt(REPORTS_SENT_KEY, 0);

        editor.putInt(REPORTS_SENT_KEY, reportsSent + 1);
        editor.commit();
    }

    /**
     * Counts a permission as blocked when it is denied and the system says no rationale should be
     * shown. It returns at the first such entry in PERMISSIONS, and below Marshmallow it is always
     * false.
     */
    public static boolean anyPermissionsExplicitlyBlockedForActivity(Activity a_activity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            for (String permission : PERMISSIONS) {
                if ((ContextCompat.checkSelfPermission(a_activity, permission) == PackageManager.PERMISSION_DENIED) && !a_activity.shouldShowRequestPermissionRationale(permission)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Below Marshmallow this always reports false, which in turn makes allCorePermissionsGranted
     * false there.
     */
    public static boolean isDefaultDialer(Context context) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            String currentPackage = context.getPackageName();
            String telecomManagerPackage = telecomManager.getDefaultDialerPackage();
            // there may be no default dialer at all
            return currentPackage.equals(telecomManagerPackage);
        } else {
            return false;
        }
    }

    /**
     * True only when the app is the default dialer and every entry of PERMISSIONS is granted; the
     * first missing permission ends the check.
     */
    public static boolean allCorePermissionsGranted(Context a_context) {

        if (SettingsManager.isDefaultDialer(a_context)) {
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(a_context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static boolean canDetectMyPhoneNumber(Context a_context) {
        return (ContextCompat.checkSelfPermission(a_context, READ_PHONE_STATE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the line-1 number as the telephony service reports it, or null when READ_PHONE_STATE
     * is not granted; canDetectMyPhoneNumber makes the same check.
     */
    public static String detectMyPhoneNumber(Context a_context) {
        TelephonyManager mngr = (TelephonyManager) a_context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(a_context, SettingsManager.READ_PHONE_STATE_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            return mngr.getLine1Number();
        } else {
            return null;
        }
    }

    /**
     * The result arrives with READ_PHONE_STATE_REQUEST_CODE; below Marshmallow nothing is
     * requested.
     */
    public static void askForPhoneRetrievalPermissions(Activity a_activity) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            String[] permissions = new String[1];
            permissions[0] = android.Manifest.permission.READ_PHONE_STATE;
            a_activity.requestPermissions(permissions, READ_PHONE_STATE_REQUEST_CODE);
        }
    }

    public static boolean canReceiveSMS (Context a_context) {
        return (ContextCompat.checkSelfPermission(a_context, android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Checks a permission that no method here requests.
     */
    public static boolean canReadCallLog (Context a_context) {
        return (ContextCompat.checkSelfPermission(a_context, android.Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The flag is set before the permission check. So even when RECEIVE_SMS is already granted, no
     * later call in this process shows the dialog.
     */
    public static void askForSMSPermissionsIfNeeded(final Activity a_activity) {
        if (!alreadyAskedForSMSPermissions) {
            alreadyAskedForSMSPermissions = true;

            if (!canReceiveSMS(a_activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(a_activity, R.style.ReportRequestDialogTheme);
                builder.setMessage("Would you like to be protected from SMS spam as well?");

                builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Below Marshmallow the Yes button does nothing; otherwise the result
                            // arrives with SMS_REQUEST_CODE.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                String[] permissions = new String[1];
                                permissions[0] = android.Manifest.permission.RECEIVE_SMS;
                                a_activity.requestPermissions(permissions, SMS_REQUEST_CODE);
                            }
                        }
                    }
                );

                builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Do nothing.
                        }
                    }
                );

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }
}
