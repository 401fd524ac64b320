/*
 * Shows details for one phone number passed as an intent extra: the formatted number, name and
 * avatar, location, counts of blocks, lookups and reports, and whether the number is blocked. Each
 * onResume reads the extra and starts four ContactsManager requests, each with a weak reference to
 * this activity as its delegate. The delegate callbacks then fill the labels. The block button
 * switches between blocking and approving through currentTag, which setBtnBlockDisabled keeps in
 * step with the button's icon and text. After a block or unblock, a local broadcast announces the
 * change and the counts are fetched again.
 */
package com.elvato.tcpalead;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvato.tcpalead.utils.ContactsManager;
import com.elvato.tcpalead.utils.NetworkService;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ContactDetailsActivity extends AppCompatActivity implements ContactsManager.IContactsOperationIsNumberBlockedDelegate, ContactsManager.IContactsOperationFetchStatsDelegate, ContactsManager.IContactsOperationBlockDelegate, ContactsManager.IContactsOperationFetchMetaDataDelegate, ContactsManager.IContactsOperationFetchInfoDelegate {

    public static int CONTACT_DETAILS_UPDATE_REQUEST_CODE = 24543;
    /**
     * These extra keys are also used by CallLogActivity and by onFileCallerPressed when they
     * launch ReportActivity.
     */
    public static String CONTACT_DETAILS_PHONE_EXTRA = "phone_extra";
    public static String CONTACT_DETAILS_NAME_EXTRA = "name_extra";

    @BindView(R.id.contact_details_avatar_image)
    ImageView avatarImage;
    @BindView(R.id.contact_details_name_label)
    TextView nameLabel;
    @BindView(R.id.contact_details_phone_label)
    TextView phoneLabel;
    @BindView(R.id.contact_details_num_blocks)
    TextView numBlocksLabel;
    @BindView(R.id.contact_details_num_lookups)
    TextView numLookupsLabel;
    @BindView(R.id.contact_details_num_reports)
    TextView numReportsLabel;

    @BindView(R.id.contact_details_block_caller)
    ImageView blockCaller;
    @BindView(R.id.contact_details_block_caller_label)
    TextView btnBlockCaller;
    @BindView(R.id.contact_details_file_caller)
    ImageView fileCaller;
    @BindView(R.id.contact_details_file_caller_label)
    TextView btnFileCaller;

    @BindView(R.id.contact_details_location_label)
    TextView locationLabel;

    /**
     * phone comes from the intent in onResume; name is filled from fetched metadata and passed on
     * to ReportActivity.
     */
    String phone = null;
    String name = null;

    private int BTN_BLOCK_TAG = 10;
    private int BTN_APPROVE_TAG = 11;
    /**
     * Starts at 0, which matches neither tag, so block presses do nothing until
     * setBtnBlockDisabled first runs from the blocked-status callback.
     */
    private int currentTag = 0;

    @OnClick(R.id.contact_details_btn_close)
    public void onBtnClosePressed() {
        this.finish();
    }

    @OnClick(R.id.contact_details_block_caller_label)
    public void onBlockCallerPressed() {
        WeakReference<ContactsManager.IContactsOperationBlockDelegate> delegate = new WeakReference<>(this);

        // Chooses block or unblock from the button's current mode, not from a fresh status check.
        if (currentTag == BTN_BLOCK_TAG) {
            ContactsManager.blockPhoneNumber(phone, delegate);
        } else if (currentTag == BTN_APPROVE_TAG) {
            ContactsManager.unblockPhoneNumber(phone, delegate);
        }
    }

    @OnClick(R.id.contact_details_file_caller_label)
    public void onFileCallerPressed() {
        Intent intent = new Intent(ContactDetailsActivity.this, ReportActivity.class);
        intent.putExtra(CONTACT_DETAILS_PHONE_EXTRA, phone);
        if (name != null) {
            intent.putExtra(CONTACT_DETAILS_NAME_EXTRA, name);
        }
        startActivity(intent);
    }

    /**
     * disabled means the number is blocked: the button then shows approve and sets APPROVE mode;
     * otherwise it shows block and sets BLOCK mode.
     */
    private void setBtnBlockDisabled(boolean disabled) {
        if (disabled) {
            blockCaller.setImageResource(R.drawable.btn_approve);
            btnBlockCaller.setText(R.string.approve_caller);
            currentTag = BTN_APPROVE_TAG;
        } else {
            blockCaller.setImageResource(R.drawable.btn_block);
            btnBlockCaller.setText(R.string.block_caller);
            currentTag = BTN_BLOCK_TAG;
        }
    }

    @Override
    public void onPhoneNumberBlocked(String number, Boolean success) {
        // From BLOCK mode, success true switches the button to approve and failure leaves it on
        // block. From APPROVE mode, success true passes false and brings back block, while failure
        // keeps approve.
        if (currentTag == BTN_BLOCK_TAG) {
            setBtnBlockDisabled(success);
        } else if (currentTag == BTN_APPROVE_TAG) {
            setBtnBlockDisabled(!success);
        }

        // Tells local listeners that stored data changed after the block state changed.
        LocalBroadcastManager.getInstance(ContactDetailsActivity.this).sendBroadcast(new Intent(ContactsManager.DATA_CHANGED_EVENT_NAME));

        // Fetches the counts again, since a block or unblock can change them.
        fetchStats();
    }

    @Override
    public void onNumberBlockChecked(String number, boolean blocked) {
        setBtnBlockDisabled(blocked);
    }

    @Override
    public void onStatsFetched(int blocks, int files, int lookups) {
        // Concatenating with an empty string turns each int into decimal text, for example 3 into
        // "3"; the files count goes to the reports label.
        numBlocksLabel.setText("" + blocks);
        numLookupsLabel.setText("" + lookups);
        numReportsLabel.setText("" + files);
    }

    private void fetchMetaData() {
        WeakReference<ContactsManager.IContactsOperationFetchMetaDataDelegate> delegate = new WeakReference<>(this);
        ContactsManager.fetchMetaData(phone, delegate);
    }

    private void fetchInfo() {
        WeakReference<ContactsManager.IContactsOperationFetchInfoDelegate> delegate = new WeakReference<>(this);
        ContactsManager.fetchInfo(phone, delegate);
    }

    @Override
    public void onMetaDataFetched(String fullName, Bitmap bitmap) {
        // A null result leaves both the stored name and the label unchanged.
        if (fullName != null) {
            name = fullName;
            nameLabel.setText(fullName);
        }

        if (bitmap != null) {
            avatarImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onInfoFetched(Map<String, String> info) {
        // Reads only the location entry; a map without it leaves the label as it was.
        String location = info.get(NetworkService.PHONE_INFO_LOCATION_KEY);
        if (location != null) {
            locationLabel.setText(location);
        }
    }

    private void fetchStats() {
        WeakReference<ContactsManager.IContactsOperationFetchStatsDelegate> delegate = new WeakReference<>(this);
        ContactsManager.checkStatsForPhoneNumber(phone, delegate);
    }

    private void checkIfNumberIsBlocked() {
        WeakReference<ContactsManager.IContactsOperationIsNumberBlockedDelegate> delegate = new WeakReference<ContactsManager.IContactsOperationIsNumberBlockedDelegate>(this);
        ContactsManager.checkIfPhoneNumberIsBlocked(phone, delegate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle extras = getIntent().getExtras();

        // With no extras at all, the labels stay as laid out and no request is made.
        if (extras != null) {
            phone = extras.getString(CONTACT_DETAILS_PHONE_EXTRA, null);

            if (phone != null) {
                // Formats the raw number for display only; the unformatted phone is what the
                // requests use.
                String formattedPhone = PhoneNumberUtils.formatNumber(phone);
                phoneLabel.setText(formattedPhone);
            } else {
                phoneLabel.setText("UNKNOWN PHONE");
            }

            // All four requests run on every resume, so returning to this screen refreshes every
            // field.
            checkIfNumberIsBlocked();
            fetchStats();
            fetchMetaData();
            fetchInfo();
        }
    }
}
