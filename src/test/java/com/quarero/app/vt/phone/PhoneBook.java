/*
 * Serves fake contacts and call-log rows to the code under test through ordinary content queries,
 * using rows that a test adds through static calls. A test calls install first: it empties the
 * shared lists and registers this class for both the contacts and the call-log authority. The test
 * then adds rows with contact and call. query reads those same static lists, so rows outlive any
 * one provider instance and have to be reset for each test. Only query returns data; the write
 * methods do nothing.
 */
package com.quarero.app.vt.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Test helper: the phone's contacts and call-log providers, holding what the test adds. */
public class PhoneBook extends ContentProvider {

    /**
     * Shared by every provider instance. Contact rows are {id, display name, sort key}, number
     * rows are {contact id, phone}, and call rows are {number, type, date, cached name, duration}.
     */
    private static final List<Object[]> contacts = new ArrayList<>();
    private static final List<Object[]> numbers = new ArrayList<>();
    private static final List<Object[]> calls = new ArrayList<>();

    public static void install() {
        contacts.clear();
        numbers.clear();
        calls.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBook.class, CallLog.AUTHORITY);
    }

    /**
     * Each phone becomes its own number row under the same id; a contact given no phones gets
     * none.
     */
    public static void contact(long id, String name, String sortKey, String... phones) {
        contacts.add(new Object[]{id, name, sortKey});
        for (String phone : phones) {
            numbers.add(new Object[]{id, phone});
        }
    }

    public static void call(String number, int type, long date, String name) {
        // Every call is recorded with a fixed duration of 60.
        calls.add(new Object[]{number, type, date, name, 60});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor;
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            cursor = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                    CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION});
            List<Object[]> rows = new ArrayList<>(calls);
            // Newest call first: rows are sorted by the date column in descending order, so a call
            // dated 1700000900000 comes before one dated 1700000000000.
            rows.sort(Comparator.comparing((Object[] r) -> (Long) r[2]).reversed());
            rows.forEach(cursor::addRow);
        } else if (uri.getPath().startsWith("/data/phones")) {
            cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The id is whatever follows the first '=' in the selection, so "contact_id=2" gives
            // 2. That text must be bare digits, otherwise parseLong throws.
            long id = Long.parseLong(selection.substring(selection.indexOf('=') + 1));
            for (Object[] n : numbers) {
                if ((Long) n[0] == id) {
                    cursor.addRow(new Object[]{n[1]});
                }
            }
        } else {
            // Every other URI lists all contacts, ordered by the sort key string. For example, "LI
            // 李 SI 四" comes before "ZHANG 张 SAN 三".
            cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.SORT_KEY_PRIMARY});
            List<Object[]> rows = new ArrayList<>(contacts);
            rows.sort(Comparator.comparing((Object[] r) -> (String) r[2]));
            rows.forEach(cursor::addRow);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since the data lives in static lists.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
