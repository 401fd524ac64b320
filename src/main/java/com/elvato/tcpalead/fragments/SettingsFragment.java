/*
 * Binds its views in onCreateView and releases them in onDestroyView through the saved Unbinder,
 * so the phone label is usable only between those two calls. Bundled files and web pages both go
 * to FullscreenWebActivity, and the extra that is set tells them apart. Clearing data is
 * asynchronous: ContactsManager answers through onDataCleared, which shows a toast and sends
 * DATA_CHANGED_EVENT_NAME as a local broadcast.
 */
package com.elvato.tcpalead.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elvato.tcpalead.FullscreenWebActivity;
import com.elvato.tcpalead.R;
import com.elvato.tcpalead.TutorialTOSActivity;
import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.FeedbackService;
import com.elvato.tcpalead.utils.SettingsManager;

import java.lang.ref.WeakReference;

/**
 * The user's own number, clearing the stored data, and links to the terms, FAQ, web site,
 * Facebook page, mail and the store page.
 */
public class SettingsFragment extends Fragment implements ContactsManager.IContactsOperationClearDataDelegate {
    public static final String FAQ_FILE_NAME = "faq.html";

    @BindView(R.id.settings_phone_label)
    TextView phoneLabel;

    /**
     * Set in onCreateView and used in onDestroyView to release the bound label.
     */
    private Unbinder unbinder;

    /**
     * A null stored number shows the unknown-number text; any other number is formatted for
     * display, e.g. the tests expect a stored 4155550100 to appear as 415-555-0100.
     */
    private void updatePhoneLabel() {
        String phone = SettingsManager.getConsumerPhone();
        if (phone != null) {
            phoneLabel.setText(PhoneNumberUtils.formatNumber(phone));
        } else {
            phoneLabel.setText(R.string.contact_cell_unknown_description);
        }
    }

    /**
     * Asks for a new number; an empty entry changes nothing.
     */
    @OnClick(R.id.settings_phone_label)
    public void onPhoneLabelClicked() {
        // Declared final so that the anonymous OK listener below can read it.
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        // Formats the digits as they are typed; the stored value comes from normalizePhoneNumber,
        // not from this raw text.
        input.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        new AlertDialog.Builder(getActivity())
                .setView(input)
                .setTitle("Edit")
                .setMessage("Please enter your phone number")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String inputNumber = input.getText().toString();
                        // Any non-empty entry is normalized before it is stored, and the label is
                        // refreshed at once; the tests expect "(415) 555-0100" to be stored as
                        // 4155550100.
                        if (!inputNumber.isEmpty()) {
                            SettingsManager.setConsumerPhone(ContactsManager.normalizePhoneNumber(inputNumber));
                            updatePhoneLabel();
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.settings_btn_clear_data)
    public void onClearDataPressed() {
        // The fragment is passed only as a weak reference, so this reference alone does not keep
        // it reachable while the clear runs.
        WeakReference<ContactsManager.IContactsOperationClearDataDelegate> r = new WeakReference<>(this);
        ContactsManager.clearData(r);
    }

    @Override
    public void onDataCleared(boolean success) {
        // Both outcomes are reported, and the data-changed broadcast below is sent whether or not
        // the clear succeeded.
        Toast.makeText(getContext(), success ? "Data cleared" : "Failed to clear data", Toast.LENGTH_LONG).show();
        // The blocked list follows the store.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ContactsManager.DATA_CHANGED_EVENT_NAME));
    }

    private void openFile(String fileName) {
        Intent intent = new Intent(getActivity(), FullscreenWebActivity.class);
        intent.putExtra(FullscreenWebActivity.HTML_FILE_NAME_EXTRAS, fileName);
        startActivity(intent);
    }

    private void openUrl(String url) {
        Intent intent = new Intent(getActivity(), FullscreenWebActivity.class);
        intent.putExtra(FullscreenWebActivity.WEB_URL_EXTRAS, url);
        startActivity(intent);
    }

    @OnClick(R.id.settings_label_tou)
    public void onTOUClicked() {
        openFile(TutorialTOSActivity.TOS_FILE_NAME);
    }

    @OnClick(R.id.settings_label_faq)
    public void onFAQClicked() {
        openFile(FAQ_FILE_NAME);
    }

    @OnClick(R.id.settings_label_web)
    public void onWebClicked() {
        openUrl(SettingsManager.WEBSITE_URL);
    }

    @OnClick(R.id.settings_label_facebook)
    public void onFacebookClicked() {
        openUrl(SettingsManager.FACEBOOK_URL);
    }

    @OnClick(R.id.settings_label_mail)
    public void onMailClicked() {
        // The mailto URI carries the address as its scheme-specific part. The chooser wraps this
        // intent, so the mail intent itself is found in the chooser's EXTRA_INTENT.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", SettingsManager.EMAIL, null));
        startActivity(Intent.createChooser(intent, "Send mail"));
    }

    @OnClick(R.id.settings_label_rate_us)
    public void onRateUsClicked() {
        FeedbackService.showRateUsPageOn(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so Fragment's own restore step in onCreate
        // receives no saved state.
        super.onCreate(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound label. This must pair with the single bind in onCreateView, because
        // unbinding twice throws.
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Filled each time the view is created, so a rebuilt view shows the number that is stored
        // at that moment.
        updatePhoneLabel();

        return view;
    }
}
