/*
 * Stand-in for Android's contacts and call-log providers, which Robolectric lacks: an
 * SQLite-backed ContentProvider registered for the "com.android.contacts" and "call_log"
 * authorities by the start and by the tests (the host's part). It answers the queries, inserts,
 * deletes and batches that ContactsManager makes, with their selections and sort orders as given.
 * Each raw contact is its own aggregate contact, so a contact's id is its raw contact's id; the
 * contacts table is a view that takes the display name from the contact's name row. No photos.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class PhoneProvider extends ContentProvider {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, CALLS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }
    private static final String[] TABLES = {null, "contacts", "raw_contacts", "data", "phones", "calls"};

    private SQLiteOpenHelper helper;

    /** Registers one provider for both authorities and returns it. */
    public static PhoneProvider register() {
        PhoneProvider provider = Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        return provider;
    }

    /** Saves a contact with one number, as the phone's contacts app does; returns its id. */
    public static long addContact(ContentResolver resolver, String name, String number) {
        long rawContactId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, NAME);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, PHONE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return rawContactId;
    }

    /** Logs a call, as the phone does when one ends. */
    public static void addCall(ContentResolver resolver, String number, int type, long dateMillis) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, dateMillis);
        values.put(CallLog.Calls.DURATION, 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory for as long as this provider does.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, contact_id INTEGER, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
                db.execSQL("CREATE VIEW phones AS SELECT _id, raw_contact_id, contact_id, data1, data2 FROM data WHERE mimetype = '" + PHONE + "'");
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
                        + " COALESCE((SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + NAME + "' ORDER BY d._id DESC LIMIT 1),"
                        + " (SELECT data1 FROM phones p WHERE p.raw_contact_id = r._id ORDER BY p._id LIMIT 1)) AS display_name,"
                        + " NULL AS photo_thumb_uri,"
                        + " EXISTS (SELECT 1 FROM phones p WHERE p.raw_contact_id = r._id) AS has_phone_number"
                        + " FROM raw_contacts r");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sort order goes into ORDER BY as given, so "date DESC LIMIT 100" limits the rows.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        long id;
        if (match == RAW_CONTACTS) {
            id = db.insertOrThrow("raw_contacts", "account_name", values);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id = ?", new String[]{"" + id});
        } else if (match == DATA) {
            ContentValues row = new ContentValues(values);
            row.put("contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            id = db.insertOrThrow("data", null, row);
        } else if (match == CALLS) {
            id = db.insertOrThrow("calls", null, values);
        } else {
            throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        // Deleting through the contacts URI throws in this stub, unlike Android's provider, which
        // deletes the contact's raw contacts.
        if (table.equals("contacts") || table.equals("phones")) {
            throw new UnsupportedOperationException("Cannot delete from " + uri);
        }
        // Rows are removed at once in this stub, unlike Android's provider, which only flags a raw
        // contact as deleted unless the caller is a sync adapter.
        return helper.getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
