/*
 * Wraps the device contacts provider, the call log and a local Realm store of block, lookup,
 * report and spam entries behind static operations for the app's screens. Most public methods do
 * their work on AsyncTask's shared executor and hand the result to a delegate held through a
 * WeakReference, posted back to the main thread, so a screen that has gone away simply gets no
 * callback. Most paths depend on an activity registered through setActivity, which supplies the
 * ContentResolver and the UI-thread hop. A contact named "SPAM" is looked up or created once and
 * its id cached, and that contact is skipped when contacts are listed or their metadata is
 * applied. Each Realm operation opens the default instance on its worker thread and closes it
 * before posting the result.
 */
package com.elvato.tcpalead.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;

import com.elvato.tcpalead.models.BlockEntry;
import com.elvato.tcpalead.models.CallModel;
import com.elvato.tcpalead.models.ContactModel;
import com.elvato.tcpalead.models.LookupEntry;
import com.elvato.tcpalead.models.ReportEntry;
import com.elvato.tcpalead.models.SpamEntry;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ContactsManager {
    /**
     * Shared by every operation that calls getActivity; until one of the setters runs, those calls
     * throw a NullPointerException on the first getContentResolver or runOnUiThread.
     */
    private static AppCompatActivity __activity;

    private static String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
    private static String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
    private static String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

    private static String THUMBNAIL_URI = ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
    private static String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
    private static String _ID = ContactsContract.Contacts._ID;

    /**
     * Display name the spam contact is created with and later searched for by exact equality in
     * getSpamEntryContactId.
     */
    private static String SPAM_ENTRY_NAME = "SPAM";

    private static Uri CONTACTS_CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
    private static Uri PHONES_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

    public static String DATA_CHANGED_EVENT_NAME = "realm_out_of_sync";

    public static int REQUEST_CONTACTS = 22;

    /**
     * Null until the first getSpamEntryContactId call. Once set, it is never cleared in this
     * class, so later calls reuse it without touching the provider.
     */
    private static String __spamEntryContactId = null;

    /**
     * Replaces any activity already registered, whereas setActivityIfNotSet keeps the first one
     * registered.
     */
    public static void setActivity(AppCompatActivity activity) {
        __activity = activity;
    }

    public static void setActivityIfNotSet(AppCompatActivity activity) {
        if (__activity == null) {
            setActivity(activity);
        }
    }

    public static AppCompatActivity getActivity() {
        return __activity;
    }


    /**
     * Each delegate interface below receives the result of one operation. Callers wrap it in a
     * WeakReference, so a pending background task does not keep the delegate reachable.
     */
    public interface IContactsOperationFetchDelegate {
        void onContactsFetched(ArrayList<ContactModel> contacts);

        void onFailedToFetchContacts();
    }

    public interface IContactsOperationFetchCallsDelegate {
        void onCallsFetched(ArrayList<CallModel> callModels);
    }

    public interface IContactsOperationBlockDelegate {
        void onPhoneNumberBlocked(String number, Boolean success);
    }

    public interface IContactsOperationFetchStatsDelegate {
        void onStatsFetched(int blocks, int reports, int lookups);
    }

    public interface IContactsOperationIsNumberAnOffenderDelegate {
        void onNumberChecked(String number, boolean offender);
    }

    public interface IContactsOperationReportDelegate {
        void onNumberReported(String number, String complaint);
    }

    public interface IContactsOperationFetchLookupsDelegate {
        void onLookupsFetched(ArrayList<ContactModel> lookups);
    }

    public interface IContactsOperationLookupPhoneDelegate {
        void onPhoneNumberLookedUp(String number);
    }

    public interface IContactsOperationFetchBlockedDelegate {
        void onBlockedFetched(ArrayList<ContactModel> blocked);
    }

    public interface IContactsOperationIsNumberBlockedDelegate {
        void onNumberBlockChecked(String number, boolean blocked);
    }

    public interface IContactsOperationFetchInfoDelegate {
        void onInfoFetched(Map<String, String> info);
    }

    public interface IContactsOperationFetchMetaDataDelegate {
        void onMetaDataFetched(String name, Bitmap avatar);
    }

    public interface IContactsOperationClearDataDelegate {
        void onDataCleared(boolean success);
    }


    /**
     * Reads up to the 100 newest call-log rows on a worker thread. Each row becomes a CallModel
     * holding the normalized number, the call date, the call type and any matching contact name
     * and photo. The list is then posted to the delegate on the UI thread. The delegate hears back
     * in every path shown: with an empty list when there is no cursor or no row, and with whatever
     * was gathered before a SecurityException.
     */
    public static void fetchCalls(WeakReference<IContactsOperationFetchCallsDelegate> delegate){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CallModel> calls = new ArrayList<>();

                try {
                    ContentResolver resolver = getActivity().getContentResolver();
                    // The sort string puts rows newest first, and its trailing LIMIT caps the
                    // result at 100 rows.
                    Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null,
                            CallLog.Calls.DATE + " DESC LIMIT 100");

                    // Returns early but still posts the empty list, so callers waiting for a
                    // result are not left hanging.
                    if (cursor == null || cursor.getCount() == 0) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IContactsOperationFetchCallsDelegate d = delegate.get();
                                if (d != null) {
                                    d.onCallsFetched(calls);
                                }
                            }
                        });
                        return;
                    }

                    int numberIdx = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int typeIdx = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int dateIdx = cursor.getColumnIndex(CallLog.Calls.DATE);

                    while (cursor.moveToNext()) {
                        String phoneNum = cursor.getString(numberIdx);
                        // Normalized so it can match getContactCursorForPhoneNumber, which
                        // compares normalized numbers by exact equality.
                        String phoneNumber = normalizePhoneNumber(phoneNum);

                        String callTypeStr = cursor.getString(typeIdx);
                        String callDateStr = cursor.getString(dateIdx);
                        // The DATE column holds milliseconds since the epoch and is read here as
                        // text. A non-numeric value would throw NumberFormatException, which the
                        // SecurityException handler below does not catch.
                        Date callDate = new Date(Long.valueOf(callDateStr));
                        int callType = Integer.parseInt(callTypeStr);

                        ContactModel contact = new ContactModel(phoneNumber);
                        // Every call runs a full scan of the phones table through
                        // getContactCursorForPhoneNumber. With 100 calls and 500 phone rows, that
                        // is 50,000 row reads.
                        applyMetaDataForContactIfAny(contact);

                        CallModel call = new CallModel(contact);
                        call.setDate(callDate);
                        call.setType(callType);
                        calls.add(call);
                    }
                    cursor.close();
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationFetchCallsDelegate d = delegate.get();
                        if (d != null) {
                            d.onCallsFetched(calls);
                        }
                    }
                });
            }
        });
    }

    /**
     * Wipes the block, lookup and report entries; the spam entries stay, so the imported spam list
     * keeps working. The outcome is reported on the UI thread.
     */
    public static void clearData(WeakReference<IContactsOperationClearDataDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                // Realm instances are bound to the thread that opened them, so this one is opened
                // and closed inside the worker runnable.
                final Realm r = Realm.getDefaultInstance();
                try {
                    r.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            r.delete(BlockEntry.class);
                            r.delete(LookupEntry.class);
                            r.delete(ReportEntry.class);
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown by the transaction lands here and is reported to the
                    // delegate as false.
                    success = false;
                }
                r.close();
                // Copied into a final local so the anonymous UI runnable can capture it.
                final boolean res = success;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationClearDataDelegate d = delegate.get();
                        if (d != null) {
                            d.onDataCleared(res);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uses the registered activity's resolver. The overload below does the actual work.
     */
    public static void fetchMetaData(final String number, final WeakReference<IContactsOperationFetchMetaDataDelegate> delegate) {
        ContentResolver resolver = getActivity().getContentResolver();
        fetchMetaData(number, delegate, resolver);
    }

    /**
     * Takes its own ContentResolver and posts through a main-looper Handler, so neither the lookup
     * nor the delivery needs the registered activity. The name and avatar delivered are whatever
     * the model holds, both left unset by applyMetaDataForContactIfAny when no contact matches or
     * when the match is the spam contact.
     */
    public static void fetchMetaData(final String number, final WeakReference<IContactsOperationFetchMetaDataDelegate> delegate, final ContentResolver contentResolver) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final ContactModel m = new ContactModel(number);
                applyMetaDataForContactIfAny(m, contentResolver);

                final String name = m.getFullName();
                final Bitmap bitmap = m.getAvatarImage();
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationFetchMetaDataDelegate d = delegate.get();
                        if (d != null) {
                            d.onMetaDataFetched(name, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands off to NetworkService with the registered activity. The delegate is invoked from
     * there, not from this class.
     */
    public static void fetchInfo(String number, WeakReference<IContactsOperationFetchInfoDelegate> delegate) {
        NetworkService.fetchPhoneNumberInfo(getActivity(), number, delegate);
    }

    /**
     * Convenience overload using the registered activity's resolver. fetchCalls, fetchBlocked and
     * fetchLookups call it from their worker threads.
     */
    private static void applyMetaDataForContactIfAny(ContactModel contact) {
        ContentResolver resolver = getActivity().getContentResolver();
        applyMetaDataForContactIfAny(contact, resolver);
    }

    /**
     * Copies id, display name and photo onto the model from the first contact whose normalized
     * phone exactly equals contact.getPhone(). The model is left untouched when nothing matches or
     * when the match is the spam contact.
     */
    private static void applyMetaDataForContactIfAny(ContactModel contact, ContentResolver resolver) {
        String[] projection = new String[]{
                DISPLAY_NAME,
                THUMBNAIL_URI,
                _ID
        };

        // Resolved before matching. On first use this may insert the SPAM contact into the
        // provider as a side effect.
        String spamId = getSpamEntryContactId(resolver);

        // The comparison is exact, so the model's phone must already be normalized. For example, a
        // stored "(555) 010-0100" normalizes to "5550100100" and matches only that exact string.
        Cursor cur = getContactCursorForPhoneNumber(resolver, projection, contact.getPhone());
        if (cur != null && cur.moveToFirst()) {
            String contactId = cur.getString(cur.getColumnIndex(_ID));
            if (contactId.equals(spamId)) {
                cur.close();
                return;
            }
            contact.setId(contactId);
            String displayName = cur.getString(cur.getColumnIndex(DISPLAY_NAME));
            contact.setName(displayName);

            // The thumbnail URI is used only as a has-photo flag. The image itself is read through
            // openContactPhotoInputStream on the contact URI.
            String photoURI = cur.getString(cur.getColumnIndex(THUMBNAIL_URI));
            if (photoURI != null) {
                Uri contactUri = Uri.withAppendedPath(CONTACTS_CONTENT_URI, contactId);
                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                BufferedInputStream buf = new BufferedInputStream(photoStream);
                // decodeStream yields null for undecodable data, which is why the avatar is set
                // only for a non-null result.
                Bitmap bitmap = BitmapFactory.decodeStream(buf);
                closePhotoStream(buf);
                if (bitmap != null) {
                    contact.setAvatarImage(bitmap);
                }
            }
        }
        // Covers both the matched and the unmatched paths. The spam branch above closes its own
        // cursor before returning.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Closing the buffered wrapper also closes the stream it wraps. An IOException is only logged.
     */
    private static void closePhotoStream(InputStream photoStream) {
        try {
            photoStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A number counts as blocked only if a BlockEntry with this exact phone string has blocked set
     * to true. An entry left behind by an unblock counts as not blocked, and the number is not
     * normalized here.
     */
    public static void checkIfPhoneNumberIsBlocked(final String number, final WeakReference<IContactsOperationIsNumberBlockedDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Realm r = Realm.getDefaultInstance();
                boolean isBlocked = true;
                if (r.where(BlockEntry.class).equalTo("blocked", true).equalTo("phone", number).findAll().isEmpty()){
                    isBlocked = false;
                }
                r.close();
                final boolean blocked = isBlocked;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationIsNumberBlockedDelegate d = delegate.get();
                        if (d != null) {
                            d.onNumberBlockChecked(number, blocked);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists only entries whose blocked flag is true. Each phone is copied into a plain
     * ContactModel and enriched with contact metadata before the Realm is closed, so no
     * Realm-managed object reaches the UI thread.
     */
    public static void fetchBlocked(final WeakReference<IContactsOperationFetchBlockedDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Realm r = Realm.getDefaultInstance();
                RealmResults<BlockEntry> blocks = r.where(BlockEntry.class).equalTo("blocked", true).findAll();
                final ArrayList<ContactModel> result = new ArrayList<>();
                for (int i = 0; i < blocks.size(); i++) {
                    BlockEntry b = blocks.get(i);
                    String phone = b.realmGet$phone();
                    ContactModel contact = new ContactModel(phone);
                    result.add(contact);
                    applyMetaDataForContactIfAny(contact);
                }
                r.close();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationFetchBlockedDelegate d = delegate.get();
                        if (d != null) {
                            d.onBlockedFetched(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps a per-number lookup counter keyed by the exact phone string. The first call creates
     * the entry with a count of 1, and each later call adds one, so three lookups of the same
     * number leave a count of 3.
     */
    public static void lookupPhone(final String number, final WeakReference<IContactsOperationLookupPhoneDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Realm r = Realm.getDefaultInstance();
                final LookupEntry lookupEntry = r.where(LookupEntry.class).equalTo("phone", number).findFirst();
                if (lookupEntry == null) {
                    r.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            LookupEntry l = realm.createObject(LookupEntry.class);
                            l.realmSet$phone(number);
                            l.realmSet$numOfLookups(1);
                        }
                    });
                } else {
                    r.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            lookupEntry.realmSet$numOfLookups(lookupEntry.realmGet$numOfLookups() + 1);
                        }
                    });
                }
                r.close();

                // A null delegate is accepted here, and then nothing is posted.
                if (delegate != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IContactsOperationLookupPhoneDelegate d = delegate.get();
                            if (d != null) {
                                d.onPhoneNumberLookedUp(number);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns every lookup entry regardless of its count, in the order Realm yields them, each
     * enriched with contact metadata.
     */
    public static void fetchLookups(final WeakReference<IContactsOperationFetchLookupsDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Realm r = Realm.getDefaultInstance();
                RealmResults<LookupEntry> lookups = r.where(LookupEntry.class).findAll();
                final ArrayList<ContactModel> result = new ArrayList<>();
                for (int i = 0; i < lookups.size(); i++) {
                    LookupEntry l = lookups.get(i);
                    String phone = l.realmGet$phone();
                    ContactModel contact = new ContactModel(phone);
                    result.add(contact);
                    applyMetaDataForContactIfAny(contact);
                }
                r.close();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationFetchLookupsDelegate d = delegate.get();
                        if (d != null) {
                            d.onLookupsFetched(result);
                        }
                    }
                });
            }
        });
    }

    public static void fetchContacts(final WeakReference<IContactsOperationFetchDelegate> delegate) {
        // The public entry point always passes false for the flag.
        fetchContacts(delegate, false);
    }

    /**
     * Lists every contact that has a phone number, except the spam contact, ordered by display
     * name. Each model carries the contact id, name, normalized number and photo. Both branches
     * below post a list, which is empty when there is no cursor or no row.
     */
    private static void fetchContacts(final WeakReference<IContactsOperationFetchDelegate> delegate, final Boolean requestWasSent) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getActivity().getContentResolver();

                String[] projection = new String[]{
                        DISPLAY_NAME,
                        HAS_PHONE_NUMBER,
                        THUMBNAIL_URI,
                        _ID
                };

                // A null name means no selection, so every contact is returned sorted by name.
                Cursor cur = getContactCursorForName(resolver, projection, null);
                final ArrayList<ContactModel> res = new ArrayList<>();

                if (cur != null && cur.getCount() != 0) {
                    Boolean hasRow = false;
                    // Resolved once before the loop, through the activity's resolver. It may
                    // create the spam contact on first use.
                    String spamId = getSpamEntryContactId();
                    for (hasRow = cur.moveToFirst(); hasRow; hasRow = cur.moveToNext()) {
                        // The flag arrives as the text "0" or "1". Contacts without a number are
                        // skipped before the per-contact phone query.
                        int hasPhone = Integer.parseInt(cur.getString(cur.getColumnIndex(HAS_PHONE_NUMBER)));
                        if (hasPhone > 0) {
                            String contactId = cur.getString(cur.getColumnIndex(_ID));
                            if (contactId.equals(spamId)) {
                                continue;
                            }

                            // One extra query per contact, and only its first phone row is used. A
                            // contact with several numbers therefore appears once, with whichever
                            // number the provider returns first.
                            Cursor phoneCursor = resolver.query(PHONES_CONTENT_URI,
                                    new String[]{
                                            NUMBER,
                                            CONTACT_ID,
                                    },
                                    CONTACT_ID + " = ?",
                                    new String[]{contactId},
                                    null);
                            // A contact whose phone query returns no row is dropped without any
                            // report.
                            if (phoneCursor == null || !phoneCursor.moveToFirst() || phoneCursor.getColumnCount() == 0) {
                                if (phoneCursor != null) {
                                    phoneCursor.close();
                                }
                                continue;
                            }
                            String number = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                            phoneCursor.close();
                            String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME));

                            // Normalized the same way as call-log numbers, so the numbers in both
                            // lists share one form.
                            String rawNumber = normalizePhoneNumber(number);
                            ContactModel m = new ContactModel(rawNumber);
                            m.setName(name);
                            m.setId(contactId);

                            // Same photo loading as in applyMetaDataForContactIfAny: the thumbnail
                            // URI only signals that a photo exists.
                            String photoURI = cur.getString(cur.getColumnIndex(THUMBNAIL_URI));
                            if (photoURI != null) {
                                Uri contactUri = Uri.withAppendedPath(CONTACTS_CONTENT_URI, contactId);
                                InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                                BufferedInputStream buf = new BufferedInputStream(photoStream);
                                Bitmap bitmap = BitmapFactory.decodeStream(buf);
                                closePhotoStream(buf);
                                if (bitmap != null) {
                                    m.setAvatarImage(bitmap);
                                }
                            }
                            res.add(m);
                        }
                    }
                    cur.close();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IContactsOperationFetchDelegate d = delegate.get();
                            if (d != null) {
                                d.onContactsFetched(res);
                            }
                        }
                    });
                } else {
                    // no contacts
                    if (cur != null) {
                        cur.close();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IContactsOperationFetchDelegate d = delegate.get();
                            if (d != null) {
                                d.onContactsFetched(res);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Scans every phone row in the provider with no selection and normalizes each stored number
     * before an exact comparison, because stored numbers keep their formatting. The first match
     * wins, and a second cursor over that contact with the requested projection is returned for
     * the caller to close. It returns null when the phones query gives no cursor or no row
     * matches.
     */
    private static Cursor getContactCursorForPhoneNumber(ContentResolver resolver, String[] projection, String number) {
        Cursor phoneCur = resolver.query(PHONES_CONTENT_URI,
                new String[]{
                        NUMBER,
                        CONTACT_ID,
                        _ID,
                },
                null,
                null,
                null);

        if (phoneCur != null) {
            String contactId;
            while (phoneCur.moveToNext()) {
                String contactPhone = normalizePhoneNumber(phoneCur.getString(phoneCur.getColumnIndex(NUMBER)));
                if (contactPhone.equals(number)) {
                    contactId = phoneCur.getString(phoneCur.getColumnIndex(CONTACT_ID));
                    // The phone cursor is closed before returning, so only the contact cursor is
                    // handed to the caller.
                    phoneCur.close();
                    return resolver.query(CONTACTS_CONTENT_URI,
                            projection,
                            _ID + " = ?",
                            new String[]{contactId},
                            null);
                }
            }
            phoneCur.close();
        }
        return null;
    }

    /**
     * A null or empty name selects all contacts, and any other name selects exact display-name
     * matches; both are sorted ascending. Any exception is logged and null is returned, so callers
     * must handle a null cursor.
     */
    private static Cursor getContactCursorForName(ContentResolver resolver, String[] projection, String displayName) {
        Cursor cur = null;
        try {
            if (displayName != null && !displayName.equals("")) {
                cur = resolver.query(CONTACTS_CONTENT_URI,
                        projection,
                        DISPLAY_NAME + " = ?",
                        new String[]{displayName}, DISPLAY_NAME + " ASC");
            } else {
                cur = resolver.query(CONTACTS_CONTENT_URI,
                        projection,
                        null,
                        null, DISPLAY_NAME + " ASC");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    /**
     * Returns false when this exact stored number is already on the contact. Otherwise it inserts
     * a phone data row of type TYPE_OTHER. The duplicate check compares the number as stored, not
     * normalized.
     */
    private static boolean addPhoneNumberToContact(String number, String id) {
        ContentResolver resolver = getActivity().getContentResolver();

        Cursor cur = resolver.query(PHONES_CONTENT_URI,
                new String[]{
                        NUMBER,
                        CONTACT_ID,
                        _ID
                },
                NUMBER + " = ? AND " + CONTACT_ID + " = ?",
                new String[]{number, id},
                null);

        if (cur.moveToFirst()) {
            return false;
        }

        ContentValues values = new ContentValues();

        // Data rows belong to a raw contact, not to the aggregate contact, so the first raw
        // contact of the given contact id is looked up to attach the number.
        cur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                _ID
        }, CONTACT_ID + " = ?", new String[]{id}, null);
        cur.moveToFirst();
        String rawContactId = cur.getString(cur.getColumnIndex(_ID));

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(
                ContentProviderOperation.newInsert(
                        ContactsContract.Data.CONTENT_URI).withValues(values).build()
        );

        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Finds the phone data row with this exact number on the given contact and deletes it by its
     * row id. Returns false when no such row exists.
     */
    private static boolean removePhoneNumberFromContact(String number, String id) {
        ContentResolver resolver = getActivity().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        Cursor cur = resolver.query(PHONES_CONTENT_URI,
                new String[]{
                        NUMBER,
                        CONTACT_ID,
                        _ID
                },
                NUMBER + " = ? AND " + CONTACT_ID + " = ?",
                new String[]{number, id},
                null);

        if (!cur.moveToFirst()) {
            return false;
        }

        String _id = cur.getString(cur.getColumnIndex(_ID));
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(_ID + " = ? AND " + CONTACT_ID + " = ?", new String[]{_id, id}).build());
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Blocking and unblocking share setPhoneNumberBlocked and differ only in the flag.
     */
    public static void blockPhoneNumber(String number, WeakReference<IContactsOperationBlockDelegate> delegate) {
        setPhoneNumberBlocked(true, number, delegate);
    }

    public static void unblockPhoneNumber(String number, WeakReference<IContactsOperationBlockDelegate> delegate) {
        setPhoneNumberBlocked(false, number, delegate);
    }

    /**
     * Inserts or updates the BlockEntry keyed by the exact number. numOfBlocks counts moves into
     * the blocked state: a new entry starts at 1, even on an unblock. A flip to blocked adds 1, a
     * flip to unblocked adds 0, and repeating the current state writes nothing. For example,
     * block, unblock, block gives counts of 1, 1 and 2.
     */
    private static void setPhoneNumberBlocked(final boolean isBlocked, final String number, final WeakReference<IContactsOperationBlockDelegate> delegate) {
        // makes sure the spam contact entry exists
        getSpamEntryContactId();

        // The spam lookup above runs on the calling thread and may query or insert into the
        // contacts provider. Only the Realm work from here on runs off that thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Realm r = Realm.getDefaultInstance();
                final BlockEntry blockEntry = r.where(BlockEntry.class).equalTo("phone", number).findFirst();
                if (blockEntry != null) {
                    // When the stored state already matches, nothing is written, yet the delegate
                    // is still told the operation succeeded.
                    if (blockEntry.realmGet$blocked() != isBlocked) {
                        r.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                blockEntry.realmSet$numOfBlocks(blockEntry.realmGet$numOfBlocks() + (isBlocked ? 1 : 0));
                                blockEntry.realmSet$blocked(isBlocked);
                            }
                        });
                    }
                } else {
                    r.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            BlockEntry b = realm.createObject(BlockEntry.class);
                            b.realmSet$numOfBlocks(1);
                            b.realmSet$blocked(isBlocked);
                            b.realmSet$phone(number);
                        }
                    });
                }
                r.close();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationBlockDelegate d = delegate.get();
                        if (d != null) {
                            // The change was stored, for a block and an unblock alike.
                            d.onPhoneNumberBlocked(number, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * On Lollipop and later, formatting is stripped, leaving digits and a leading plus; for
     * example, "+1 (555) 010-0100" becomes "+15550100100". On older versions the input is returned
     * unchanged, so the exact-match comparisons elsewhere see the raw formatting.
     */
    public static String normalizePhoneNumber(String inputNumber) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? PhoneNumberUtils.normalizeNumber(inputNumber) : inputNumber;
    }

    /**
     * Checks the blocked list, then reports, then the imported spam list, and stops at the first
     * hit. Delivery goes through a main-looper Handler, so this works without a registered
     * activity.
     */
    public static void checkIfNumberIsOffender(final String number, final WeakReference<IContactsOperationIsNumberAnOffenderDelegate> delegate, Context context) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Realm r = Realm.getDefaultInstance();
                boolean blocked =  !(r.where(BlockEntry.class).equalTo("blocked", true).equalTo("phone", number).findAll().isEmpty());
                boolean reported =  false;
                boolean spammed =  false;
                // a blocked number always counts as an offender
                boolean offender = true;
                if (!blocked) {
                    // The mere presence of a ReportEntry for the number counts, whatever its
                    // report count.
                    reported =  !(r.where(ReportEntry.class).equalTo("phone", number).findAll().isEmpty());
                    if (!reported) {
                        spammed =  !(r.where(SpamEntry.class).equalTo("phone", number).findAll().isEmpty());
                    }
                    offender = reported || spammed;
                }

                final boolean bOffender = offender;
                r.close();

                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationIsNumberAnOffenderDelegate d = delegate.get();
                        if (d != null) {
                            d.onNumberChecked(number, bOffender);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands off to NetworkService with the registered activity. The delegate is invoked from
     * there.
     */
    public static void reportPhoneNumber(String number, String complaint, WeakReference<IContactsOperationReportDelegate> delegate) {
        NetworkService.reportPhoneNumber(getActivity(), number, complaint, delegate);
    }

    /**
     * Reads the three counters for the exact number, each 0 when it has no entry. The block count
     * stays after an unblock: a number blocked once and then unblocked reports blocks = 1.
     */
    public static void checkStatsForPhoneNumber(final String number, final WeakReference<IContactsOperationFetchStatsDelegate> delegate) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Realm r = Realm.getDefaultInstance();

                BlockEntry blockEntry = r.where(BlockEntry.class).equalTo("phone", number).findFirst();
                LookupEntry lookupEntry = r.where(LookupEntry.class).equalTo("phone", number).findFirst();
                ReportEntry reportEntry = r.where(ReportEntry.class).equalTo("phone", number).findFirst();

                final int blocks = blockEntry != null ? blockEntry.realmGet$numOfBlocks() : 0;
                final int reports = reportEntry != null ? reportEntry.realmGet$numOfReports() : 0;
                final int lookups = lookupEntry != null ? lookupEntry.realmGet$numOfLookups() : 0;

                r.close();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IContactsOperationFetchStatsDelegate d = delegate.get();
                        if (d != null) {
                            d.onStatsFetched(blocks, reports, lookups);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the exact match above, this uses PhoneNumberUtils.compare, which tolerates
     * differences such as a country prefix.
     */
    public static boolean isPhoneNumberInContactList(String phone, Context context) {
        // Runs synchronously on the caller's thread, with the given context's resolver rather than
        // the registered activity. It scans every phone row until the first match.
        ContentResolver resolver = context.getContentResolver();

        Cursor phoneCur = resolver.query(PHONES_CONTENT_URI,
                new String[]{
                        NUMBER,
                        CONTACT_ID,
                        _ID,
                },
                null,
                null,
                null);

        if (phoneCur != null) {
            String phoneInput = ContactsManager.normalizePhoneNumber(phone);
            while (phoneCur.moveToNext()) {
                String contactPhone = ContactsManager.normalizePhoneNumber(phoneCur.getString(phoneCur.getColumnIndex(NUMBER)));
                if (PhoneNumberUtils.compare(contactPhone, phoneInput)) {
                    phoneCur.close();
                    return true;
                }
            }
            phoneCur.close();
        }
        return false;
    }

    /**
     * Uses the registered activity's resolver.
     */
    private static String getSpamEntryContactId() {
        ContentResolver resolver = getActivity().getContentResolver();
        return getSpamEntryContactId(resolver);
    }

    /**
     * Finds the "SPAM" contact by its exact display name, or creates it if it is missing. The
     * result is cached in __spamEntryContactId. Synchronized, so two threads can't both create it.
     */
    private static synchronized String getSpamEntryContactId(ContentResolver resolver) {
        // Only the first call does provider work; later calls return the cached id.
        if (__spamEntryContactId == null) {
            Cursor cur = getContactCursorForName(resolver, new String[]{DISPLAY_NAME, _ID}, SPAM_ENTRY_NAME);
            String contactId;
            if (cur == null || cur.getCount() == 0) {
                // no spam contact yet: create one
                ContentValues values = new ContentValues();
                // Inserting empty values creates a bare raw contact, and parseId takes the new row
                // id from the returned URI.
                Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
                long rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                // Attaches a structured-name row so the contact shows up under the SPAM display
                // name and can be found by name later.
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, SPAM_ENTRY_NAME);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
                // The aggregate contact id is stored, as in the lookup branch: the raw contact's
                // own id can differ from it.
                contactId = "" + rawContactId;
                // The raw id stays as the fallback when this query returns no row or a null
                // CONTACT_ID.
                Cursor rawCur = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{CONTACT_ID},
                        _ID + " = ?", new String[]{contactId}, null);
                if (rawCur != null) {
                    if (rawCur.moveToFirst() && rawCur.getString(0) != null) {
                        contactId = rawCur.getString(0);
                    }
                    rawCur.close();
                }
            } else {
                // When several contacts are named SPAM, the first one returned by the name-sorted
                // query is used.
                cur.moveToFirst();
                contactId = cur.getString(cur.getColumnIndex(_ID));
            }
            if (cur != null) {
                cur.close();
            }

            // The cached id is then excluded by applyMetaDataForContactIfAny and fetchContacts.
            ContactsManager.__spamEntryContactId = contactId;
        }
        return __spamEntryContactId;
    }
}
