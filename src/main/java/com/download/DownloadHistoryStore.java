/*
 * Stores download records in a SQLite table and reads them back as Download objects. open builds
 * the helper and gets a writable database; save inserts a record the first time and updates it by
 * its stored row id after that. getHistory and trimHistory both rank rows by created_at and keep
 * only the newest capacity rows. Rows are read through CursorRecord, which gives
 * Download.fromCursor access to columns by name. DatabaseHelper owns the schema and moves older
 * databases forward one version at a time inside a transaction.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadHistoryStore
{
    public static String TAG = "DownloadHistoryStore";

    /**
     * Told how many rows trimHistory removed, only when that count is above zero.
     */
    public static interface RecordsDeletedListener
    {
        public void onRecordsDeleted(DownloadHistoryStore store, int count);
    }

    public interface RecordValues
    {
        Double getDouble(String key);
        Integer getInteger(String key);
        Long getLong(String key);
        String getString(String key);
    }

    /**
     * Wraps a cursor at its current row; it reads whichever row the cursor is on, so it is only
     * valid inside the loop that moves the cursor.
     */
    static class CursorRecord implements RecordValues
    {
        private Cursor cursor;

        @SuppressWarnings("unused")
        private CursorRecord()
        {
            this(null);
        }

        CursorRecord(Cursor cursor)
        {
            this.cursor = cursor;
        }

        @Override
        public Double getDouble(String columnName)
        {
            // getColumnIndex returns -1 for a column the query did not return, which maps to null
            // instead of an error from the cursor getters.
            int index = cursor.getColumnIndex(columnName);
            return index < 0
                ? null
                : cursor.getDouble(index);
        }

        @Override
        public Integer getInteger(String columnName)
        {
            int index = cursor.getColumnIndex(columnName);
            return index < 0
                ? null
                : cursor.getInt(index);
        }

        @Override
        public Long getLong(String columnName)
        {
            int index = cursor.getColumnIndex(columnName);
            return index < 0
                ? null
                : cursor.getLong(index);
        }

        @Override
        public String getString(String columnName)
        {
            int index = cursor.getColumnIndex(columnName);
            return index < 0
                ? null
                : cursor.getString(index);
        }
    }

    /**
     * The default of 50 lies inside the 10 to 1000 range that setCapacity enforces.
     */
    private int capacity = 50;
    private SQLiteDatabase database;
    private RecordsDeletedListener listener;

    /**
     * Opening the writable database is what runs DatabaseHelper.onCreate or onUpgrade when needed.
     */
    public static DownloadHistoryStore open(Context context)
    {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase database = helper.getWritableDatabase();
        return new DownloadHistoryStore(database);
    }

    @SuppressWarnings("unused")
    private DownloadHistoryStore()
    {
        this(null);
    }

    private DownloadHistoryStore(SQLiteDatabase database)
    {
        this.database = database;
    }

    public int getCapacity()
    {
        return capacity;
    }

    public DownloadHistoryStore setCapacity(int value)
    {
        // Clamps to 10 through 1000: 5 becomes 10, 5000 becomes 1000, and 200 stays 200.
        capacity = Math.min(1000, Math.max(10, value));
        Log.d(TAG, "set capacity to " + getCapacity());
        return this;
    }

    public DownloadHistoryStore setListener(RecordsDeletedListener value)
    {
        listener = value;
        return this;
    }

    public List<Download> getHistory()
    {
        // Reads the newest capacity rows, newest first; the limit is passed as text because the
        // query method takes it as a string.
        Cursor cursor = database.query(false, DatabaseHelper.HISTORY_TABLE, null, null,
            null, null, null, DatabaseHelper.COLUMN_CREATED_AT + " DESC", "" + getCapacity());
        ArrayList<Download> items = new ArrayList<Download>();
        while (cursor.moveToNext())
        {
            Download download = Download.fromCursor(new CursorRecord(cursor));
            // Rows that Download.fromCursor rejects with null are skipped.
            if (download != null)
            {
                items.add(download);
            }
        }
        cursor.close();
        // Reversed so the list runs from oldest to newest.
        Collections.reverse(items);
        return items;
    }

    /**
     * A download without a remote id has never been stored, so it is inserted; otherwise its
     * existing row is updated.
     */
    public void save(Download download)
    {
        Long remoteId = download.getRemoteId();
        if (remoteId == null)
        {
            insertRecord(download);
        }
        else
        {
            updateRecord(remoteId, download);
        }
    }

    private void insertRecord(Download download)
    {
        ContentValues values = download.toContentValues();
        long id = database.insert(DatabaseHelper.HISTORY_TABLE, null, values);
        // insert returns -1 on failure; the id is then left unset, so the next save tries to
        // insert again.
        if (id != -1)
        {
            download.setRemoteId(id);
        }
    }

    private void updateRecord(long id, Download download)
    {
        ContentValues values = download.toContentValues();
        // The id column is dropped so the update never rewrites the primary key, whatever
        // toContentValues put in it.
        values.remove(DatabaseHelper.COLUMN_ID);
        int n = database.update(DatabaseHelper.HISTORY_TABLE, values,
            DatabaseHelper.COLUMN_ID + " = ?", new String[]{ "" + id });
        // Exactly one row should match the id; any other count is only logged.
        if (n != 1)
        {
            Log.w(TAG, "unexpected number of rows affected: " + n);
        }
    }

    /**
     * Returns true only when exactly one row was deleted; a download with no remote id returns
     * false without touching the database.
     */
    public boolean delete(Download download)
    {
        boolean deleted;

        Long id = download.getRemoteId();
        if (id != null)
        {
            int n = database.delete(DatabaseHelper.HISTORY_TABLE, DatabaseHelper.COLUMN_ID +
                " = ?", new String[]{ "" + id });
            deleted = (n == 1);
        }
        else
        {
            deleted = false;
        }

        return deleted;
    }

    /**
     * Deletes every row that is not among the newest capacity rows by created_at, using the same
     * ranking as getHistory. With capacity 50 and 60 rows, the 10 oldest are removed.
     */
    public void trimHistory()
    {
        String where = DatabaseHelper.COLUMN_ID +
            " NOT IN (SELECT " + DatabaseHelper.COLUMN_ID +
            " FROM " + DatabaseHelper.HISTORY_TABLE +
            " ORDER BY " + DatabaseHelper.COLUMN_CREATED_AT + " DESC LIMIT " + getCapacity() +
            ")";
        int deleted = database.delete(DatabaseHelper.HISTORY_TABLE, where, null);

        Log.d(TAG, "deleted " + deleted + " records");
        if (deleted > 0)
        {
            if (listener != null)
            {
                listener.onRecordsDeleted(this, deleted);
            }
        }
    }

    /**
     * The database is named "download" at schema version 2; onCreate builds the version 2 table
     * directly, and onUpgrade brings older files forward.
     */
    static class DatabaseHelper extends SQLiteOpenHelper
    {
        static final String HISTORY_TABLE = "history";
        static final String COLUMN_ID = "id";
        static final String COLUMN_CREATED_AT = "created_at";
        static final String COLUMN_RESOURCE_URI = "resource_uri";
        static final String COLUMN_DISPLAY_NAME = "display_name";
        static final String COLUMN_STATUS = "status";
        static final String COLUMN_LENGTH = "length";
        static final String COLUMN_ERROR_CODE = "error_code";
        static final String COLUMN_SAVED_PATH = "saved_path";
        static final String COLUMN_MEDIA_TYPE = "media_type";
        static final String COLUMN_CONTENT_TYPE = "content_type";
        static final String COLUMN_RELITEM_PAGE_URI = "relitem_page_uri";

        /**
         * The column list here must match what onUpgrade adds, so a new install and an upgraded
         * database end up with the same table.
         */
        private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + HISTORY_TABLE + " (" +
            COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL," +
            COLUMN_CREATED_AT + " REAL NOT NULL," +
            COLUMN_RESOURCE_URI + " STRING NOT NULL," +
            COLUMN_DISPLAY_NAME + " STRING," +
            COLUMN_STATUS + " INTEGER NOT NULL DEFAULT 0," +
            COLUMN_LENGTH + " INTEGER NOT NULL DEFAULT -1," +
            COLUMN_ERROR_CODE + " INTEGER NOT NULL DEFAULT 0," +
            COLUMN_SAVED_PATH + " STRING," +
            COLUMN_MEDIA_TYPE + " STRING," +
            COLUMN_CONTENT_TYPE + " STRING," +
            COLUMN_RELITEM_PAGE_URI + " STRING" +
            ")";

        /**
         * The created_at index serves the ORDER BY in getHistory and trimHistory.
         */
        private static final String[] indexSql = new String[]{
            "CREATE INDEX " + HISTORY_TABLE + "_" + COLUMN_CREATED_AT + "_index" +
                " ON " + HISTORY_TABLE + " (" + COLUMN_CREATED_AT + ")"
        };

        interface Transaction
        {
            void execute(SQLiteDatabase database);
        }

        DatabaseHelper(Context context)
        {
            super(context, "download", null, 2);
        }

        /**
         * If the operation throws, setTransactionSuccessful is skipped, so endTransaction rolls
         * back all of its statements.
         */
        private void runInTransaction(SQLiteDatabase db, Transaction operation)
        {
            db.beginTransaction();
            try
            {
                operation.execute(db);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }

        private void createIndexes(SQLiteDatabase db)
        {
            for (String statement : indexSql)
            {
                db.execSQL(statement);
            }
        }

        @Override
        public void onCreate(final SQLiteDatabase db)
        {
            runInTransaction(db, new Transaction()
            {
                @Override
                public void execute(SQLiteDatabase database)
                {
                    database.execSQL(CREATE_TABLE_SQL);
                    createIndexes(database);
                }
            });
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
        {
            runInTransaction(db, new Transaction()
            {
                @Override
                public void execute(SQLiteDatabase database)
                {
                    // Applies each version step in order; moving from 1 to 2 runs the single step
                    // that adds the page URI column.
                    for (int version = oldVersion; version < newVersion; ++version)
                    {
                        upgradeStep(database, version, version + 1);
                    }
                }
            });
        }

        private void upgradeStep(SQLiteDatabase db, int fromVersion, int toVersion)
        {
            // Each step must move exactly one version up, and 2 is the only target handled;
            // anything else throws and the transaction rolls back.
            if (fromVersion + 1 != toVersion)
            {
                throw new RuntimeException("DUH");
            }
            switch (toVersion)
            {
                case 2:
                {
                    db.execSQL("ALTER TABLE " + HISTORY_TABLE +
                        " ADD COLUMN " + COLUMN_RELITEM_PAGE_URI + " STRING");
                    break;
                }
                default:
                {
                    throw new RuntimeException("DUH");
                }
            }
        }
    }
}
