/*
 * Static helpers over the video cache content provider's playlist and playlist member tables, plus
 * launchers for the playlist dialogs and the stored default playlist id. Every change to
 * membership ends in rebuildPlaylist, which renumbers the members' play_order from 1 and rewrites
 * the playlist row's video_count, thumbnail_uri and updated time. Multi-row work goes through
 * applyBatch on the provider's authority, and batch failures are rethrown as RuntimeException. The
 * default playlist id is kept as a string preference, and remove leaves that playlist in place.
 */
package app.playlist.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import app.playlist.fragment.dialog.PlaylistRemoveDialogFragment;
import app.playlist.fragment.dialog.PlaylistRenameDialogFragment;
import app.playlist.fragment.dialog.PlaylistSelectDialogFragment;
import app.playlist.fragment.dialog.PlaylistVideoRemoveDialogFragment;
import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.provider.VideoCacheContentProvider.Contract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistUtil {

	private static final String TAG = PlaylistUtil.class.getSimpleName();

	/**
	 * The default playlist id is stored as a decimal string; getDefaultPlaylistId turns it back
	 * into a long.
	 */
	private static final String PREF_KEY_DEFAULT_PLAYLIST_ID = "playlist.defaultPlaylistId";
	private static final String PREF_KEY_ADD_DOWNLOADS_TO_PLAYLIST = "playlist.addDownloadsToPlaylist";

	public static void openRenamePopup(Context context, FragmentManager fm, long playlistId) {
		PlaylistRenameDialogFragment.newInstance(playlistId).show(fm, "playlist");
	}

	public static void openRemovePopup(Context context, FragmentManager fm, long[] playlistIds) {

		PlaylistRemoveDialogFragment.newInstance(playlistIds).show(fm, "playlist");
	}

	public static void openAddToPlaylistPopup(FragmentManager fm, long[] videoCacheIds) {

		PlaylistSelectDialogFragment.newInstance(videoCacheIds).show(fm, "playlist");
	}

	public static void openRemoveFromPlaylistPopup(Context context, FragmentManager fm, long[] ids) {

		PlaylistVideoRemoveDialogFragment.newInstance(ids).show(fm, "playlist");
	}

	/**
	 * Member ids are turned into video cache ids before the dialog opens, so the dialog receives
	 * both the videos and the member rows they came from.
	 */
	public static void openMovePopup(Context context, FragmentManager fm, long[] ids) {

		long[] videoCacheIds = getVideoCacheIds(context, ids);

		// mode 2: move
		PlaylistSelectDialogFragment.newInstance(
				PlaylistSelectDialogFragment.ACTION_MOVE, videoCacheIds, ids)
				.show(fm, "playlist");

	}

	
	/**
	 * Maps playlist member row ids to their video_cache_id values, ordered by play_order. The
	 * result length equals the number of matching rows, so unknown ids are dropped rather than
	 * padded.
	 */
	private static long[] getVideoCacheIds(Context context, long[] ids) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		long[] videoCacheIds = null;

		// One "?" per id keeps the ids as bound arguments; for ids {7, 9} the selection is "_id IN
		// (?,?)" with args "7" and "9".
		String[] placeholders = new String[ids.length];
		String[] whereArgs = new String[ids.length];
		for(int i=0; i<ids.length; i++) {
			placeholders[i] = "?";
			whereArgs[i] = String.valueOf(ids[i]);
		}
		String where = "_id IN (" + TextUtils.join(",", placeholders) + ")";

		Cursor c = cr.query(uri, new String[] {"video_cache_id"}, where, whereArgs,
				"play_order");
		try {
			videoCacheIds = new long[c.getCount()];
			int idx = 0;
			while(c.moveToNext()) {
				videoCacheIds[idx++] = c.getLong(c.getColumnIndex("video_cache_id"));
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		return videoCacheIds;
	}

	public static void openCopyPopup(Context context, FragmentManager fm, long[] ids) {

		long[] videoCacheIds = getVideoCacheIds(context, ids);

		// mode 3: copy
		PlaylistSelectDialogFragment.newInstance(
				PlaylistSelectDialogFragment.ACTION_COPY, videoCacheIds, ids)
				.show(fm, "playlist");
	}
	
	/**
	 * Stores timestamps as whole seconds and starts video_count at 0. It returns the new row id
	 * parsed from the URI that insert hands back.
	 */
	public static long create(Context context, String name) {
		ContentResolver cr = context.getContentResolver();

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);

		ContentValues values = new ContentValues();
		values.put("created", System.currentTimeMillis()/1000L);
		values.put("updated", System.currentTimeMillis()/1000L);
		values.put("name", name);
		values.put("video_count", 0);

		return ContentUris.parseId(cr.insert(uri, values));
	}

	public static void rename(Context context, long id, String name) {
		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
		uri = ContentUris.withAppendedId(uri, id);

		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("updated", currentTimeSec());

		context.getContentResolver().update(uri, values, null, null);
	}

	/**
	 * Keeps the default playlist from being deleted. If any id in the list is the default, a copy
	 * of the array is made and that id is set to 0, so the caller's array is left unchanged.
	 */
	public static void remove(Context context, long[] playlistIds) {
		boolean removeDefault = false;
		for(int i=0; i<playlistIds.length; i++) {
			if(!canDeletePlaylist(context, playlistIds[i])) {
				removeDefault = true;
				break;
			}
		}

		if(removeDefault) {
			playlistIds = Arrays.copyOf(playlistIds, playlistIds.length);
			for(int i=0; i<playlistIds.length; i++) {
				if(!canDeletePlaylist(context, playlistIds[i])) {
					playlistIds[i] = 0;
				}
			}
		}
		_remove(context, playlistIds);
	}

	/**
	 * Deletes the playlist rows and their member rows in one batch, reusing the same placeholders
	 * and arguments for both selections. A null or empty array does nothing.
	 */
	public static void _remove(Context context, long[] playlistIds) {
		if(playlistIds == null || playlistIds.length == 0) {
			return;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);

		String[] placeholders = new String[playlistIds.length];
		String[] whereArgs = new String[playlistIds.length];
		for(int i=0; i<playlistIds.length; i++) {
			placeholders[i] = "?";
			whereArgs[i] = String.valueOf(playlistIds[i]);
		}
		String where = "_id IN (" + TextUtils.join(",", placeholders) + ")";

		ops.add(ContentProviderOperation.newDelete(uri).withSelection(where, whereArgs).build());

		Uri uriMember = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		where = "playlist_id IN (" + TextUtils.join(",", placeholders) + ")";

		ops.add(ContentProviderOperation.newDelete(uriMember).withSelection(where, whereArgs).build());

		try {
			ContentResolver cr = context.getContentResolver();
			cr.applyBatch(VideoCacheContentProvider.getAuthority(context), ops);
		} catch (Exception e) {
			throw new RuntimeException("remove playlist failed", e);
		}
	}

	/**
	 * Appends the videos after the playlist's current highest play_order. For example, with a max
	 * of 3 and two ids, the new rows get orders 4 and 5 and video_count becomes 5.
	 */
	public static void addVideos(Context context, long playlistId, long[] videoCacheIds) {
		if(videoCacheIds == null || videoCacheIds.length == 0) {
			return;
		}
		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		String[] projection = new String[] { "max(play_order)" };
		String selection = "playlist_id = ?";
		String[] selectionArgs = new String[] {String.valueOf(playlistId)};
		Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
		c.moveToFirst();
		int maxPlayOrder;
		// max() over no rows yields a single NULL row, so an empty playlist starts numbering at 0.
		if(c.isNull(0)) {
			maxPlayOrder = 0;
		} else {
			maxPlayOrder = c.getInt(0);
		}
		c.close();

		ContentValues values = new ContentValues();
		for(int i=0; i<videoCacheIds.length; i++) {
			long videoCacheId = videoCacheIds[i];

			values.clear();
			values.put("playlist_id", playlistId);
			values.put("video_cache_id", videoCacheId);
			values.put("play_order", maxPlayOrder + i + 1);
			context.getContentResolver().insert(uri, values);
		}
		values.clear();

		// Only a playlist that was empty before this call takes the first added video's thumbnail.
		// Otherwise the existing thumbnail_uri is left alone, because values then lacks that key.
		if(maxPlayOrder == 0) {
			// update thumbnailUri
			uri = VideoCacheContentProvider.getContentUri(context, Contract.VideoCaches.CONTENT_URI);
			String thumbnailUri = null;
			selection = "_id = ?";
			selectionArgs = new String[] {String.valueOf(videoCacheIds[0])};
			c = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
			if (c.moveToFirst()) {
				thumbnailUri = c.getString(c.getColumnIndex("thumbnail_uri"));
			}
			c.close();
			if(thumbnailUri != null) {
				values.put("thumbnail_uri", thumbnailUri);
			}
		}

		// The count comes from the highest order plus the added rows. This relies on play_order
		// running 1..n, which rebuildPlaylist maintains.
		values.put("video_count", maxPlayOrder + videoCacheIds.length);
		values.put("updated", System.currentTimeMillis()/1000L);

		uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
		selection = "_id = ?";
		selectionArgs = new String[] { String.valueOf(playlistId) };
		context.getContentResolver().update(uri, values, selection, selectionArgs);
	}

	/**
	 * Looks up the owning playlists before deleting, because the member rows are gone afterwards.
	 * A playlist appears once per removed member, so it may be rebuilt more than once.
	 */
	public static void removeFromPlaylist(Context context, long[] playlistMemberIds) {
		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		String[] projection = new String[] { "playlist_id" };
		String[] placeholders = new String[playlistMemberIds.length];
		String[] whereArgs = new String[playlistMemberIds.length];
		for(int i=0; i<playlistMemberIds.length; i++) {
			placeholders[i] = "?";
			whereArgs[i] = String.valueOf(playlistMemberIds[i]);
		}
		String where = "_id IN (" + TextUtils.join(",", placeholders) + ")";

		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(uri, projection, where, whereArgs, null);
		List<Long> playlistIds = new ArrayList<Long>();
		try {
			while(c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("playlist_id"));
				playlistIds.add(id);
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		cr.delete(uri, where, whereArgs);

		for(long playlistId : playlistIds) {
			rebuildPlaylist(context, playlistId);
		}
	}

	/**
	 * Collects every playlist holding the video, removes the video from all of them, and then
	 * rebuilds each one.
	 */
	public static void deleteFromAllPlaylists(Context context, long videoCacheId) {

		String where = "video_cache_id = ?";
		String[] whereArgs = new String[] { String.valueOf(videoCacheId) };

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		ContentResolver cr = context.getContentResolver();

		Cursor c = cr.query(uri, null, where, whereArgs, "_id");
		List<Long> playlistIds = new ArrayList<Long>();
		try {
			while(c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("playlist_id"));
				playlistIds.add(id);
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		cr.delete(uri, where, whereArgs);

		for(long playlistId : playlistIds) {
			rebuildPlaylist(context, playlistId);
		}
	}

	/**
	 * Needs no lookup first, since the caller already names the playlist to rebuild.
	 */
	public static void deleteFromPlaylist(Context context, long playlistId, long videoCacheId) {
		String where = "video_cache_id = ?"
				+ " AND " + "playlist_id = ?";
		String[] whereArgs = new String[] { String.valueOf(videoCacheId), String.valueOf(playlistId) };

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI);
		ContentResolver cr = context.getContentResolver();

		cr.delete(uri, where, whereArgs);

		rebuildPlaylist(context, playlistId);
	}

	/**
	 * Reads the playlist's videos through the VideoCaches URI, using a playlist_id query
	 * parameter. It renumbers them 1..n in the order the cursor returns them. Only rows whose
	 * play_order changes get an update; for orders 1, 3, 4, two updates set 3→2 and 4→3.
	 */
	public static void rebuildPlaylist(Context context, long playlistId) {

		ContentResolver cr = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int maxPlayOrder = 0;
		String thumbnailUri = null;

		Cursor c = cr.query(VideoCacheContentProvider.getContentUri(context, Contract.VideoCaches.CONTENT_URI).buildUpon()
				.appendQueryParameter("playlist_id", String.valueOf(playlistId))
				.build(),
				null, null, null, null);
		try {
			// After renumbering, the row count equals the highest order and becomes video_count.
			maxPlayOrder = c.getCount();
			c.moveToPosition(-1);
			int newOrder = 0;
			while(c.moveToNext()) {
				newOrder++;
				int playOrder = c.getInt(c.getColumnIndex("play_order"));
				long memberId = c.getLong(c.getColumnIndex("playlists_member_id"));
				if(playOrder != newOrder) {
					ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
							VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI),
							memberId))
							.withValue("play_order", newOrder)
							.build());
				}
				// The first row's thumbnail becomes the playlist's thumbnail. An empty playlist
				// stores null, which clears it.
				if(newOrder == 1) {		// change thumbnail image
					thumbnailUri = c.getString(c.getColumnIndex("thumbnail_uri"));
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		ContentValues values = new ContentValues();
		values.put("updated", currentTimeSec());
		values.put("thumbnail_uri", thumbnailUri);
		values.put("video_count", maxPlayOrder);

		// The playlist row update is always added, even when no member was renumbered.
		ops.add(ContentProviderOperation.newUpdate(
				ContentUris.withAppendedId(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI), playlistId))
				.withValues(values)
				.build());

		try {
			cr.applyBatch(VideoCacheContentProvider.getAuthority(context), ops);
		} catch (Exception e) {
			throw new RuntimeException("rebuild playlist failed.", e);
		}

	}

	private static long currentTimeSec() {
		return System.currentTimeMillis()/1000L;
	}

	/**
	 * Moves one member to newPosition and shifts the others out of the way. The shift can
	 * overshoot, and rebuildPlaylist closes the gaps. For example, moving order 4 to 2 in orders
	 * 1..5 gives 1, 2, 3, 4, 6, which the rebuild then turns into 1..5.
	 */
	public static void changePlayOrder(Context context, long memberId, int oldPosition, int newPosition) {
		if(oldPosition == newPosition) {
			return;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI),
				new String[] { "playlist_id" }, "_id = ?", new String[] {String.valueOf(memberId)},
				null);
		long playlistId = 0;
		try {
			if(c.moveToFirst()) {
				playlistId = c.getLong(c.getColumnIndex("playlist_id"));
			} else {
				// An unknown member id leaves the table untouched. The return still passes through
				// finally, so the cursor is closed.
				return;

			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		c = cr.query(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI),
				new String[] { "_id", "play_order" },
				"playlist_id = ?", new String[] { String.valueOf(playlistId) },
				"play_order");
		try {
			while(c.moveToNext()) {
				long currentMemberId = c.getLong(c.getColumnIndex("_id"));
				int playOrder = c.getInt(c.getColumnIndex("play_order"));

				if(currentMemberId == memberId) {
					ops.add(ContentProviderOperation.newUpdate(
							ContentUris.withAppendedId(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI)
									, currentMemberId))
									.withValue("play_order", newPosition)
									.build());
				}
				else if(oldPosition > newPosition) {
					// Moving up: every other member at or after the target moves down by one,
					// including members that were already after the old slot.
					if(playOrder >= newPosition) {
						ops.add(ContentProviderOperation.newUpdate(
								ContentUris.withAppendedId(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI)
										, currentMemberId))
										.withValue("play_order", playOrder + 1)
										.build());
					}
				} else if(oldPosition < newPosition) {
					// Moving down: every other member at or before the target moves up by one.
					// Members before the old slot can reach 0, and the rebuild renumbers them.
					if(playOrder <= newPosition) {
						ops.add(ContentProviderOperation.newUpdate(
								ContentUris.withAppendedId(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI)
										, currentMemberId))
										.withValue("play_order", playOrder - 1)
										.build());
					}
				}
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

		try {
			ContentProviderResult[] results = cr.applyBatch(VideoCacheContentProvider.getAuthority(context), ops);
			for(ContentProviderResult result : results) {
			}
		} catch (Exception e) {
			throw new RuntimeException("changePlayOrder failed", e);
		}

		dumpPlaylist(context, playlistId);

		rebuildPlaylist(context, playlistId);

		dumpPlaylist(context, playlistId);
	}

	// Walks the members of a playlist; the values read are not used.
	private static void dumpPlaylist(Context context, long playlistId) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(VideoCacheContentProvider.getContentUri(context, Contract.Playlists.Members.CONTENT_URI),
				null,
				"playlist_id = ?", new String[] {String.valueOf(playlistId)},
				"play_order");
		try {
			while(c.moveToNext()) {
				long memberId = c.getLong(c.getColumnIndex("_id"));
				int playOrder = c.getInt(c.getColumnIndex("play_order"));
				if(c.isNull(c.getColumnIndex("play_order"))) {
				}
				String videoCacheTitle = c.getString(c.getColumnIndex("video_cache_title"));
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}

	}


	/**
	 * Returns 0 when the preference is turned off. The preference defaults to on, in which case
	 * this returns the default playlist id, itself 0 when unset.
	 */
	public static long getPlaylistToAddDownloads(Context context) {
		if(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(PREF_KEY_ADD_DOWNLOADS_TO_PLAYLIST, true)) {
			return getDefaultPlaylistId(context);
		} else {
			return 0;
		}
	}

	/**
	 * An empty or unparsable stored value yields 0.
	 */
	public static long getDefaultPlaylistId(Context context) {
		String id = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_KEY_DEFAULT_PLAYLIST_ID, "");
		long defaultPlaylistId = 0;
		if(!TextUtils.isEmpty(id)) {
			try {
				defaultPlaylistId = Long.parseLong(id);
			} catch(NumberFormatException e) {
			}
		}
		return defaultPlaylistId;
	}

	public static long setDefaultPlaylistId(Context context, long playlistId) {
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit().putString(PREF_KEY_DEFAULT_PLAYLIST_ID, "" + playlistId).commit();

		return playlistId;
	}

	/**
	 * Returns false only for the current default id. With no default set, that means id 0.
	 */
	public static boolean canDeletePlaylist(Context context, long playlistId) {
		return getDefaultPlaylistId(context) != playlistId;
	}
	public static Cursor openCursorForPlaylistIdentifiersAndTitles(Context context) {

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
		String[] projection = { "_id", "name" };
		String sortOrder = "_id";
		return context.getContentResolver().query(uri, projection, null, null, sortOrder);
	}


	/**
	 * Returns every column of every playlist, ordered by _id. The caller must close the cursor.
	 */
	public static Cursor openCursorForPlaylists(Context context) {

		Uri uri = VideoCacheContentProvider.getContentUri(context, Contract.Playlists.CONTENT_URI);
		String sortOrder = "_id";

		Cursor c = context.getContentResolver().query(uri, null, null, null, sortOrder);
		return c;
	}

}
