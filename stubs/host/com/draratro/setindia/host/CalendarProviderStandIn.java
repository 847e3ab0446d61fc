// Host stand-in (Robolectric): on a device, the calendar app's content provider (authority
// com.android.calendar) holds calendars, events and reminders. This provider keeps the columns
// CalenderShows uses in an in-memory SQLite database, with one Google calendar already there.
// An event for a calendar that is not there is refused: insert gives null.
// Register it with CalendarProviderStandIn.register() (Robolectric.setupContentProvider).
package com.draratro.setindia.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

public class CalendarProviderStandIn extends ContentProvider {

    // The matcher's code is index * 2, plus 1 for the /id form.
    private static final String[] TABLES = {"Calendars", "Events", "Reminders"};
    private static final Uri[] URIS = {
        CalendarContract.Calendars.CONTENT_URI,
        CalendarContract.Events.CONTENT_URI,
        CalendarContract.Reminders.CONTENT_URI,
    };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"calendars", "events", "reminders"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, paths[i], i * 2);
            MATCHER.addURI(CalendarContract.AUTHORITY, paths[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    public static CalendarProviderStandIn register() {
        return Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * Gives null for every uri, whereas the device's calendar provider gives a MIME type for its
     * events and reminders uris.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = code(uri);
        if (code % 2 == 1) {
            throw new IllegalArgumentException("Insert into a row uri: " + uri);
        }
        long rowId = helper.getWritableDatabase().insert(TABLES[code / 2], null, values);
        return rowId == -1 ? null : ContentUris.withAppendedId(URIS[code / 2], rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws, whereas the device's calendar provider updates the matching rows.
        throw new UnsupportedOperationException("CalenderShows updates nothing");
    }

    private static int code(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return code;
    }

    private static String table(Uri uri) {
        return TABLES[code(uri) / 2];
    }

    private static String where(Uri uri, String selection) {
        if (code(uri) % 2 == 0) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (code(uri) % 2 == 0) {
            return selectionArgs;
        }
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[1 + extra];
        all[0] = uri.getLastPathSegment();
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, extra);
        }
        return all;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // A null name keeps the database in memory, so its rows last only as long as this
            // helper, unlike the device provider's stored database.
            super(context, null, null, 1);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(true);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " account_name TEXT, account_type TEXT, calendar_displayName TEXT)");
            db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " calendar_id INTEGER NOT NULL REFERENCES Calendars(_id), title TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " eventTimezone TEXT, accessLevel INTEGER, selfAttendeeStatus INTEGER,"
                    + " guestsCanInviteOthers INTEGER, guestsCanModify INTEGER, availability INTEGER)");
            db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " event_id INTEGER, method INTEGER, minutes INTEGER)");
            // CalenderShows uses the first calendar whose account type is com.google.
            ContentValues calendar = new ContentValues();
            calendar.put("account_name", "host@example.com");
            calendar.put("account_type", "com.google");
            calendar.put("calendar_displayName", "host@example.com");
            db.insert("Calendars", null, calendar);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
