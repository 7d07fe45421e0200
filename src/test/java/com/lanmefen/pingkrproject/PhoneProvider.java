package com.lanmefen.pingkrproject;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import java.util.function.BiFunction;
import org.robolectric.Robolectric;

/**
 * One of the phone's content providers (its contacts, its pictures) as a test fills it: a query is answered by the
 * function the test gave (or by a subclass's query); inserts, updates and deletes change nothing.
 */
public class PhoneProvider extends ContentProvider {
    private static BiFunction<Uri, String[], Cursor> rows;

    /** Registers a provider under the authority that answers a query (uri, projection) with rows. */
    public static void serve(String authority, BiFunction<Uri, String[], Cursor> rows) {
        PhoneProvider.rows = rows;
        Robolectric.setupContentProvider(PhoneProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return rows.apply(uri, projection);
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
