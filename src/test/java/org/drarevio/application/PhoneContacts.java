/*
 * Serves the phone's contacts to the app under the contacts authority, from a static
 * number-to-name map that tests fill through install and may extend directly. query answers both a
 * phone lookup URI and a selection query. It returns rows of display_name and data1 in insertion
 * order.
 */
package org.drarevio.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part in tests: the phone's contacts app, as the contacts provider the app queries
 * (the phone list, and the lookup of a name by number).
 */
public class PhoneContacts extends ContentProvider {
    static final Map<String, String> NAME_BY_NUMBER = new LinkedHashMap<>();

    /** Installs the provider holding these name, number pairs. */
    static void install(String... nameNumberPairs) {
        // Clearing first keeps one test's contacts out of the next; arguments come as name then
        // number and are stored keyed by number.
        NAME_BY_NUMBER.clear();
        for (int i = 0; i < nameNumberPairs.length; i += 2) {
            NAME_BY_NUMBER.put(nameNumberPairs[i + 1], nameNumberPairs[i]);
        }
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
        boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
        // A lookup takes the number from the URI's last segment; other queries take the first
        // selection argument with % wildcards removed, or match every row when there is none.
        String wanted = lookup ? uri.getLastPathSegment()
                : args != null && args.length > 0 ? args[0].replace("%", "") : null;
        for (Map.Entry<String, String> contact : NAME_BY_NUMBER.entrySet()) {
            // Suffix matching in either direction lets prefixed numbers match: a wanted
            // +919876543210 ends with the key 9876543210.
            if (wanted == null || contact.getKey().endsWith(wanted) || wanted.endsWith(contact.getKey())) {
                cursor.addRow(new Object[]{contact.getValue(), contact.getKey()});
            }
        }
        return cursor;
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
