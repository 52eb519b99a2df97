/*
 * Stand-in for the phone's contacts store (authority com.android.contacts), which is a part of
 * the device and cannot be had here. Runs and tests register it with Robolectric
 * (Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY)). Its rows
 * come from stubs/contacts.tsv (or the file named by the system property standin.contacts) and
 * live in an in-memory SQLite database, where each query's own selection runs. It answers the
 * queries the app makes: contacts, contacts/filter/<text> (names with a word starting with the
 * text) and data/phones.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class ContactsStore extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " photo_thumb_uri TEXT, sort_key TEXT, in_visible_group INTEGER, has_phone_number INTEGER)");
        mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, data1 TEXT)");
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.contacts",
                    "stubs/contacts.tsv")), StandardCharsets.UTF_8)) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                String[] numbers = cells[2].trim().isEmpty() ? new String[0] : cells[2].split(",");
                // The thumbnail is always null, in_visible_group is always 1 and the lookup key is
                // made from the id. The device store gives each contact its own values.
                mDb.execSQL("INSERT INTO contacts VALUES (?, ?, ?, NULL, ?, 1, ?)", new Object[] {
                        cells[0], "lookup-" + cells[0], cells[1], cells[1], numbers.length > 0 ? 1 : 0 });
                for (String number : numbers) {
                    mDb.execSQL("INSERT INTO phones (contact_id, display_name, data1) VALUES (?, ?, ?)",
                            new Object[] { cells[0], cells[1], number.trim() });
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("contacts data file not readable", e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        if (segments.size() == 2 && segments.get(0).equals("data") && segments.get(1).equals("phones")) {
            builder.setTables("phones");
        } else if (segments.size() >= 1 && segments.get(0).equals("contacts")) {
            builder.setTables("contacts");
            if (segments.size() >= 2 && segments.get(1).equals("filter")) {
                String text = segments.size() > 2 ? segments.get(2) : "";
                String nameFilter = "(display_name LIKE ? OR display_name LIKE ?)";
                selection = selection == null ? nameFilter : nameFilter + " AND (" + selection + ")";
                String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
                args[0] = text + "%";
                args[1] = "% " + text + "%";
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
                }
                selectionArgs = args;
            }
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the device contacts provider answers a MIME type for
        // contacts and phone data.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The device contacts store accepts inserts, updates and deletes. Here every write throws.
        throw new UnsupportedOperationException("The contacts stand-in is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The contacts stand-in is read-only");
    }
}
