/*
 * Shows an overlay at the top of the screen for each incoming SMS whose sender is not in the
 * user's contacts, then fills in who sent it. onReceive joins the message parts and, once the
 * settings checks pass, hands the sender to showSMSBlockerIfNeeded. showWidget inflates and
 * attaches the overlay and then calls checkIfPhoneIsBlockedOrSpam. Its offender answer arrives in
 * onNumberChecked, and for a non-offender that leads to a metadata lookup answered in
 * onMetaDataFetched. The state they share is the static smsWidgetLayout: the callbacks write into
 * it, onNumberChecked does nothing once it is null, and hideWidget clears it when either button is
 * pressed.
 */
package com.elvato.tcpalead;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Telephony;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.SettingsManager;

import io.realm.Realm;

import java.lang.ref.WeakReference;

public class SMSReceiver extends BroadcastReceiver implements ContactsManager.IContactsOperationFetchMetaDataDelegate,
                                                          ContactsManager.IContactsOperationIsNumberAnOffenderDelegate {
    /**
     * The same overlay flags as the call widgets; they are passed straight to the LayoutParams
     * constructor in showWidget.
     */
    final static int WIDGET_FLAGS = PhoneStateReceiver.WIDGET_FLAGS;

    /**
     * The overlay currently on screen. It is static, so it outlives the receiver object that
     * created it and later broadcasts see it. Non-null means an overlay is attached, and it gates
     * both Realm.init and showWidget.
     */
    static View smsWidgetLayout = null;

    /**
     * The context of the broadcast whose number is being checked, for onNumberChecked.
     */
    private Context checkContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingsManager.attachToContext(context);

        // Nothing is shown unless the terms are accepted, the core permissions are granted and SMS
        // receipt is allowed; if any one of these fails, the method returns silently.
        if(!SettingsManager.isTOSAccepted() || !SettingsManager.allCorePermissionsGranted(context) || !SettingsManager.canReceiveSMS(context)) {
            return;
        }

        String action = intent.getAction();

        // Only showWidget sets smsWidgetLayout, and it is reached only from a later step of
        // onReceive, so a non-null overlay means Realm.init already ran in this process.
        if(smsWidgetLayout == null) {
            Realm.init(context);
        }

        SmsMessage sms;
        String sms_from, sms_body;
        if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)) {
            // Telephony.Sms.Intents.getMessagesFromIntent exists only from KitKat; older devices
            // get no overlay.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // An empty PDU array shows nothing.
                if(messages.length > 0) {
                    // A multipart message arrives as several PDUs: the body is their bodies in
                    // order.
                    sms = messages[messages.length - 1];
                    sms_body = "";
                    for (SmsMessage part : messages) {
                        sms_body += part.getMessageBody();
                    }
                    sms_from = sms.getOriginatingAddress();
                    // getOriginatingAddress can return null, so the display address is tried next;
                    // if both are null, the message gets no overlay.
                    if(sms_from == null) {
                        sms_from = sms.getDisplayOriginatingAddress();
                    }

                    if(sms_from != null) {
                        showSMSBlockerIfNeeded(context, sms_from, sms_body);
                    }
                }

            }
        }
    }

    /**
     * Opens ReportActivity for the SMS, passing the raw sender, the full body and a flag marking
     * it as an SMS. FLAG_ACTIVITY_NEW_TASK is needed because the context can be a non-Activity
     * one, such as the receiver's. EXCLUDE_FROM_RECENTS keeps the screen out of recents, and
     * SINGLE_TOP reuses an instance already on top.
     */
    public static void showReportActivity(Context context, String phone, String sms) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ContactDetailsActivity.CONTACT_DETAILS_PHONE_EXTRA, phone);
        intent.putExtra(ReportActivity.REPORT_DETAILS_MESSAGE_EXTRA, sms);
        intent.putExtra(ReportActivity.REPORT_IS_SMS_EXTRA, true);
        context.startActivity(intent);
    }

    private void showSMSBlockerIfNeeded(Context context, String phone, String sms) {
        String normalizedPhone = ContactsManager.normalizePhoneNumber(phone);
        // The contact lookup uses the normalized number, but showWidget, and through it the report
        // screen, gets the raw phone string.
        boolean isInList = ContactsManager.isPhoneNumberInContactList(normalizedPhone, context);

        // Senders in the contact list never get an overlay.
        if(!isInList) {
            showWidget(context, phone, sms);
        }
    }

    /**
     * Detaches the overlay and clears the static field so that the next SMS can show a new one.
     * The field is cleared only after removeView, and only when a WindowManager is returned.
     */
    private void hideWidget(Context context) {
        if(smsWidgetLayout != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager != null) {
                windowManager.removeView(smsWidgetLayout);
                smsWidgetLayout = null;
            }
        }
    }

    /**
     * Receives the contact lookup result for a non-offender. A non-empty name replaces the
     * CHECKING title and sets one opaque banner color; a null or empty name shows UNKNOWN with a
     * different opaque color.
     */
    @Override
    public void onMetaDataFetched(String name, Bitmap image) {
        TextView spamTitleLabel = smsWidgetLayout.findViewById(R.id.spam_title_text_view);
        View topLayout = smsWidgetLayout.findViewById(R.id.sms_top_banner);

        if(name != null && !name.isEmpty()) {
            spamTitleLabel.setText(name);
            topLayout.setBackgroundColor(0xFF57B678);
        } else {
            spamTitleLabel.setText("UNKNOWN");
            topLayout.setBackgroundColor(0xFFFA6E1E);
        }

        // With no image, the generic avatar set in checkIfPhoneIsBlockedOrSpam stays.
        if(image != null) {
            ImageView spamBannerLogo = smsWidgetLayout.findViewById(R.id.spam_banner_logo);
            spamBannerLogo.setImageBitmap(image);
        }
    }

    /**
     * Applies the offender answer to the overlay; if the overlay was dismissed before the answer
     * came, nothing happens. An offender gets the SPAM title, the spam logo with a pulse and the
     * attribution labels. Any other number goes on to a metadata lookup whose result reaches
     * onMetaDataFetched.
     */
    public void onNumberChecked(String phone, boolean isOffender, final Context context) {
        if(smsWidgetLayout != null) {
            if (isOffender) {
                final TextView spamTitleLabel = smsWidgetLayout.findViewById(R.id.spam_title_text_view);
                spamTitleLabel.setText("SPAM");

                ImageView spamBannerLogo = smsWidgetLayout.findViewById(R.id.spam_banner_logo);
                spamBannerLogo.setImageResource(R.drawable.spam_banner_logo);

                Animation pulse = AnimationUtils.loadAnimation(context, R.anim.spam_banner_idle_animation);
                pulse.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Resetting and restarting at each end makes the pulse run again after
                        // every pass, so it loops while the view is shown.
                        animation.reset();
                        animation.start();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                spamBannerLogo.startAnimation(pulse);

                View companyLogoTextView = smsWidgetLayout.findViewById(R.id.company_logo_text_view);
                // These two labels are made visible only for offenders.
                companyLogoTextView.setVisibility(View.VISIBLE);
                View identifiedByTextView = smsWidgetLayout.findViewById(R.id.identified_by_text_view);
                identifiedByTextView.setVisibility(View.VISIBLE);
            } else {
                WeakReference<ContactsManager.IContactsOperationFetchMetaDataDelegate> thisDelegate = new WeakReference<>(this);
                ContentResolver contentResolver = context.getContentResolver();

                ContactsManager.fetchMetaData(phone, thisDelegate, contentResolver);
            }
        }
    }

    /**
     * Puts the overlay in a "CHECKING" state with a generic avatar, then asks whether the number
     * is an offender; the answer reaches onNumberChecked. smsWidgetLayout must already be inflated.
     */
    private void checkIfPhoneIsBlockedOrSpam(final Context context, String phone) {
        final TextView spamTitleLabel = smsWidgetLayout.findViewById(R.id.spam_title_text_view);
        spamTitleLabel.setText("CHECKING");

        final ImageView spamBannerLogo = smsWidgetLayout.findViewById(R.id.spam_banner_logo);

        VectorDrawableCompat unknownDrawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_unknown_avatar_white, null);
        if(unknownDrawable != null) {
            spamBannerLogo.setImageDrawable(unknownDrawable);
        }

        // Stored because the two-argument onNumberChecked callback carries no context; it is read
        // there when the answer arrives.
        checkContext = context;
        WeakReference<ContactsManager.IContactsOperationIsNumberAnOffenderDelegate> thisDelegate = new WeakReference<>(this);
        ContactsManager.checkIfNumberIsOffender(ContactsManager.normalizePhoneNumber(phone), thisDelegate, context);
    }

    @Override
    public void onNumberChecked(String phone, boolean isOffender) {
        // Forwards with the context saved by checkIfPhoneIsBlockedOrSpam; each new check
        // overwrites that context.
        onNumberChecked(phone, isOffender, checkContext);
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY from Android O on, where apps can no longer add the older
     * phone window types, and TYPE_PRIORITY_PHONE on earlier versions.
     */
    private int getWidgetOverlayType() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
    }
    /**
     * Only one overlay is shown at a time. If smsWidgetLayout is already set, the new SMS is
     * dropped without being displayed, and the first overlay keeps its text and button actions.
     */
    private void showWidget(final Context context, final String phone, final String sms) {
        if(smsWidgetLayout == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            smsWidgetLayout = layoutInflater.inflate(R.layout.sms_widget_layout, null);

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The window is full width with a fixed height from resources, centered at the top,
            // 95% opaque, and uses the toast enter and exit animations.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    (int) context.getResources().getDimension(R.dimen.sms_widget_height),
                    getWidgetOverlayType(),
                    WIDGET_FLAGS,
                    PixelFormat.TRANSPARENT);

            params.windowAnimations = android.R.style.Animation_Toast;
            params.alpha = 0.95f;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            // The buttons set up below capture this SMS's context, phone and body, so a report
            // always refers to the message the overlay was created for.
            windowManager.addView(smsWidgetLayout, params);

            View btnNegativeView = smsWidgetLayout.findViewById(R.id.sms_widget_btn_negative);
            btnNegativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report opens the report screen first and then removes the overlay.
                    showReportActivity(context, phone, sms);
                    hideWidget(context);
                }
            });

            View btnOkView = smsWidgetLayout.findViewById(R.id.sms_widget_btn_positive);
            btnOkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWidget(context);
                }
            });

            TextView labelSMSBody = smsWidgetLayout.findViewById(R.id.sms_widget_sms_body);
            labelSMSBody.setText(sms);

            // This needs smsWidgetLayout to be set, which happens above, because it writes the
            // CHECKING title and avatar into the layout.
            checkIfPhoneIsBlockedOrSpam(context, phone);
        }
    }
}
