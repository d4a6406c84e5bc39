package app.playlist.entity;

import android.database.Cursor;

/**
 * A playlist row: its id and name.
 */
public class Playlist {
	public long id;
	public String name;

	/**
	 * Reads the _id and name columns of the cursor's current row.
	 */
	public static Playlist createFromCursor(Cursor cursor) {
		Playlist playlist = new Playlist();
		// getColumnIndex gives -1 for a missing column, so the cursor must include both _id and
		// name.
		playlist.id = cursor.getLong(cursor.getColumnIndex("_id"));
		playlist.name = cursor.getString(cursor.getColumnIndex("name"));
		return playlist;
	}
}
