/*
 * Routes each request by its first path segment, which names the table, and an optional second
 * segment, which selection() and selectionArgs() turn into a leading _id condition and argument.
 * The open helper is made in onCreate but opens the database only on the first read or write,
 * which is when onCreateDatabase builds the tables by reflection. Subclass hooks set the file
 * name, schema version, foreign keys and upgrades. Writes notify the resolver, and query registers
 * its cursor for its own URI.
 */
package de.lanvorio.simpleprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A content provider over one SQLite database whose tables are declared by the nested classes of
 * the subclass that carry {@link Table} and {@link Column} annotations.
 *
 * <p>
 * URIs have the form content://authority/table or content://authority/table/id; an id narrows
 * the request to the row with that _id.
 * </p>
 */
public abstract class AbstractProvider extends ContentProvider {
    /**
     * Made in onCreate; every request method uses it, so none may run before onCreate.
     */
    private SQLiteOpenHelper mOpenHelper;

    /**
     * The authority this provider is registered under. It is asked for only when a request
     * comes, never from onCreate.
     */
    protected abstract String getAuthority();

    protected String getDatabaseFileName() {
        // A subclass a.b.NotesProvider gets a.b.NotesProvider.db, so different provider subclasses
        // use separate files.
        return getClass().getName() + ".db";
    }

    protected int getSchemaVersion() {
        // Raising this makes the helper call onUpgradeDatabase on the next open of an existing
        // database.
        return 1;
    }

    protected boolean shouldEnableForeignKeys() {
        return false;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new OpenHelper(getContext());
        return true;
    }

    /**
     * Creates a table for every nested annotated class that declares columns.
     */
    protected void onCreateDatabase(SQLiteDatabase db) {
        // getDeclaredClasses yields only classes nested directly in the runtime subclass, not
        // those of its superclasses.
        for (Class<?> c : getClass().getDeclaredClasses()) {
            Table table = c.getAnnotation(Table.class);
            if (table == null) {
                continue;
            }
            List<String> columns = new ArrayList<String>();
            // getDeclaredFields returns fields in no set order, so the table's column order need
            // not follow the source.
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    try {
                        columns.add(SqlHelper.getColumnDefinition(field, column));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // A @Table class without @Column fields gets no table, as SQLite rejects an empty
            // column list.
            if (!columns.isEmpty()) {
                db.execSQL("CREATE TABLE " + SqlHelper.getTableName(c, table)
                        + " (" + TextUtils.join(", ", columns) + ")");
            }
        }
    }

    /**
     * Does nothing, so a raised schema version leaves existing tables as they are unless
     * overridden.
     */
    protected void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected void notifyChange(Uri uri, ContentObserver observer) {
        getContext().getContentResolver().notifyChange(uri, observer);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return (segments.size() == 1 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + getAuthority() + "." + segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(uri.getPathSegments().get(0),
                projection, selection(uri, selection), selectionArgs(uri, selectionArgs),
                null, null, sortOrder);
        // Lets the cursor hear of changes notified for this URI, as update and delete do below.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException instead of returning -1, so no row URI ending in -1 is
        // built.
        long id = mOpenHelper.getWritableDatabase().insertOrThrow(uri.getPathSegments().get(0),
                null, values);
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(uri.getPathSegments().get(0),
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        notifyChange(uri, null);
        return count;
    }

    /**
     * A row URI puts "_id = ?" in front of the caller's selection.
     */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() == 1) {
            return selection;
        }
        // The caller's selection is parenthesized so that an OR in it stays under the id
        // condition: notes/7 with a=1 OR b=2 gives _id = ? AND (a=1 OR b=2).
        return BaseColumns._ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    /**
     * A row URI puts its id in front of the caller's arguments, matching selection().
     */
    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        // The id fills the leading placeholder: notes/7 with arguments {"x"} gives {"7", "x"}.
        args[0] = segments.get(1);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, getDatabaseFileName(), null, getSchemaVersion());
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // onConfigure runs on each open before onCreate or onUpgrade, so the setting already
            // holds while tables are created.
            db.setForeignKeyConstraintsEnabled(shouldEnableForeignKeys());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onCreateDatabase(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgradeDatabase(db, oldVersion, newVersion);
        }
    }
}
