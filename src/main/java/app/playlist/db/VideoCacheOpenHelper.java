/*
 * Sets up the SQLite schema for the video cache, playlists, video metadata and play history.
 * SQLiteOpenHelper calls onCreate once, when it first makes the database file at DATABASE_VERSION.
 * onCreate then runs five CREATE TABLE statements. Each statement joins the column names from the
 * provider's contract with the type suffixes below. Playlist member rows link a playlist id to a
 * video cache id and carry a play order, so playlists refer to cached videos by their _ID values.
 */
package app.playlist.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import app.playlist.provider.VideoCacheContentProvider.Contract.PlayHistories;
import app.playlist.provider.VideoCacheContentProvider.Contract.Playlists;
import app.playlist.provider.VideoCacheContentProvider.Contract.VideoCaches;
import app.playlist.provider.VideoCacheContentProvider.Contract.Videos;

/**
 * Creates the tables that VideoCacheContentProvider.Contract names.
 */
public class VideoCacheOpenHelper extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper, which calls onUpgrade with the old and new numbers when it opens
	 * a database made at a lower version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Each suffix begins with a space so it can follow a column name directly. PK turns _ID into
	 * an auto-incrementing rowid alias, so SQLite does not reuse the ids of deleted rows.
	 */
	private static final String PK = " INTEGER PRIMARY KEY AUTOINCREMENT";
	private static final String INT = " INTEGER";
	private static final String TEXT = " TEXT";

	/**
	 * The name is the database file name; the version is fixed by this class rather than by
	 * callers.
	 */
	public VideoCacheOpenHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each column is written as name, suffix and separator; for example, VideoCaches._ID + PK
		// + ", " becomes "<_id column> INTEGER PRIMARY KEY AUTOINCREMENT, ". Only the last column
		// closes the parenthesis.
		db.execSQL("CREATE TABLE " + VideoCaches.TABLE_NAME + " ("
				+ VideoCaches._ID + PK + ", "
				+ VideoCaches.VIDEO_ID + INT + ", "
				+ VideoCaches.TITLE + TEXT + ", "
				+ VideoCaches.AUTHOR_NAME + TEXT + ", "
				+ VideoCaches.THUMBNAIL_URI + TEXT + ", "
				+ VideoCaches.VIDEO_DURATION + INT + ", "
				+ VideoCaches.VIDEO_WIDTH + INT + ", "
				+ VideoCaches.VIDEO_HEIGHT + INT + ", "
				+ VideoCaches.SOURCE_URI + TEXT + ", "
				+ VideoCaches.DESTINATION_URI + TEXT + ", "
				+ VideoCaches.FILESIZE + INT + ", "
				+ VideoCaches.QUALITY + TEXT + ", "
				+ VideoCaches.REQUEST_ID + INT + ", "
				+ VideoCaches.STATUS + INT + ", "
				+ VideoCaches.CREATED + INT + ", "
				+ VideoCaches.UPDATED + INT + ")");

		db.execSQL("CREATE TABLE " + Playlists.TABLE_NAME + " ("
				+ Playlists._ID + PK + ", "
				+ Playlists.NAME + TEXT + ", "
				+ Playlists.VIDEO_COUNT + INT + ", "
				+ Playlists.THUMBNAIL_URI + TEXT + ", "
				+ Playlists.CREATED + INT + ", "
				+ Playlists.UPDATED + INT + ")");

		// The member columns are plain integers with no declared constraints, so SQLite does not
		// check that PLAYLIST_ID and VIDEO_CACHE_ID match existing rows.
		db.execSQL("CREATE TABLE " + Playlists.Members.TABLE_NAME + " ("
				+ Playlists.Members._ID + PK + ", "
				+ Playlists.Members.PLAYLIST_ID + INT + ", "
				+ Playlists.Members.VIDEO_CACHE_ID + INT + ", "
				+ Playlists.Members.PLAY_ORDER + INT + ")");

		db.execSQL("CREATE TABLE " + Videos.TABLE_NAME + " ("
				+ Videos._ID + PK + ", "
				+ Videos.UID + TEXT + ", "
				+ Videos.PUBLISHED + INT + ", "
				+ Videos.UPDATED + INT + ", "
				+ Videos.TITLE + TEXT + ", "
				+ Videos.SUMMARY + TEXT + ", "
				+ Videos.AUTHOR_NAME + TEXT + ", "
				+ Videos.VIEW_COUNT + INT + ", "
				+ Videos.FAVORITE_COUNT + INT + ", "
				+ Videos.RATE_ALLOWED + TEXT + ", "
				+ Videos.NUM_LIKES + INT + ", "
				+ Videos.NUM_DISLIKES + INT + ", "
				+ Videos.THUMBNAIL_URI + TEXT + ", "
				+ Videos.DURATION + INT + ", "
				+ Videos.RELATED_LINK_URL + TEXT + ", "
				+ Videos.UPLOADER_LINK_URL + TEXT + ", "
				+ Videos.UPLOADER_VIDEO_LINK_URL + TEXT + ")");

		// VIDEO_ID is an INTEGER column, the same type as VideoCaches.VIDEO_ID.
		db.execSQL("CREATE TABLE " + PlayHistories.TABLE_NAME + " ("
				+ PlayHistories._ID + PK + ", "
				+ PlayHistories.CREATED + INT + ", "
				+ PlayHistories.UPDATED + INT + ", "
				+ PlayHistories.VIDEO_ID + INT + ", "
				+ PlayHistories.PLAY_COUNT + INT + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
