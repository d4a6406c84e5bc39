/*
 * Exposes one SQLite database through a ContentProvider with five tables, each reachable as a
 * whole-table URI or as a table/# URI narrowed to one _id. The Contract enum derives each table's
 * name, matcher codes, content URI and MIME types from its constant's name and ordinal, and its
 * nested classes republish those values next to column names for callers. onCreate must run first,
 * because it creates the helper and registers the matcher codes that checkUri and getType test.
 * Queries can join playlist members with video caches and playlists. Updates and deletes also
 * notify dependent URIs: play histories after videos or video caches change, playlist members
 * after playlists or video caches change.
 */
package app.playlist.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.playlist.db.VideoCacheOpenHelper;
import app.playlist.provider.VideoCacheContentProvider.Contract.PlayHistories;
import app.playlist.provider.VideoCacheContentProvider.Contract.Playlists;
import app.playlist.provider.VideoCacheContentProvider.Contract.VideoCaches;
import app.playlist.provider.VideoCacheContentProvider.Contract.Videos;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
/**
 *作成されるテーブル @see VideoCacheContentProvider.Contract
 */
public class VideoCacheContentProvider extends ContentProvider {
	private static final String TAG = VideoCacheContentProvider.class.getSimpleName();
	
	/**
	 * Authority built into every Contract.contentUri; the matcher registers getAuthority(Context)
	 * instead, so those URIs only match after getContentUri swaps the authority.
	 */
	public static final String AUTHORITY = "authority.dummy";
	
	private static final String SQLITE_FILENAME = "playmusic.sqlite";
	
	/**
	 * Static and filled from onCreate rather than at class load, because the authority depends on
	 * the Context's package name.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Created in onCreate, so every CRUD method depends on onCreate having run.
	 */
	private VideoCacheOpenHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		mOpenHelper = new VideoCacheOpenHelper(getContext(), SQLITE_FILENAME, null);
		// Must finish before any request, since checkUri rejects every URI while the matcher is
		// empty.
		setupUriMatcher();
		return true;
	}

	/**
	 * Registers two patterns per table, using the Contract codes, e.g. playlists gives 10 and
	 * playlists/# gives 11; "#" matches only a numeric segment, so the id later copied into
	 * selection args is digits.
	 */
	private void setupUriMatcher() {
		final String authority = getAuthority(getContext());
		
		sUriMatcher.addURI(authority, 
				Contract.VIDEO_CACHES.tableName, 
				Contract.VIDEO_CACHES.allCode);
		sUriMatcher.addURI(authority, 
				Contract.VIDEO_CACHES.tableName + "/#", 
				Contract.VIDEO_CACHES.byIdCode);

		sUriMatcher.addURI(authority, 
				Contract.PLAYLISTS.tableName, 
				Contract.PLAYLISTS.allCode);
		sUriMatcher.addURI(authority, 
				Contract.PLAYLISTS.tableName + "/#", 
				Contract.PLAYLISTS.byIdCode);

		sUriMatcher.addURI(authority, 
				Contract.PLAYLISTS_MEMBERS.tableName, 
				Contract.PLAYLISTS_MEMBERS.allCode);
		sUriMatcher.addURI(authority, 
				Contract.PLAYLISTS_MEMBERS.tableName + "/#", 
				Contract.PLAYLISTS_MEMBERS.byIdCode);

		sUriMatcher.addURI(authority,
				Contract.PLAY_HISTORIES.tableName,
				Contract.PLAY_HISTORIES.allCode);
		sUriMatcher.addURI(authority, 
				Contract.PLAY_HISTORIES.tableName + "/#", 
				Contract.PLAY_HISTORIES.byIdCode);
		
		sUriMatcher.addURI(authority,
				Contract.VIDEOS.tableName,
				Contract.VIDEOS.allCode);
		sUriMatcher.addURI(authority,
				Contract.VIDEOS.tableName + "/#",
				Contract.VIDEOS.byIdCode);
	}

	//--------------------------------インターフェース群----------------------------------------
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The first path segment is the table name; checkUri has already confirmed it is one of
		// the registered tables.
		final String table = uri.getPathSegments().get(0);
		// insertOrThrow raises SQLException instead of returning -1, so a failed insert never
		// reaches the notification below.
		long _id = db.insertOrThrow(table, null, values);
		
		final Uri ret = ContentUris.withAppendedId(uri, _id);
		
		// Only the new row's URI is notified; inserts bypass notifyChange and send no dependent
		// notifications.
		getContext().getContentResolver().notifyChange(ret, null);
		
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
        checkUri(uri);
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		String sql = "";
		
		String table = uri.getPathSegments().get(0);
		
		final Cursor ret;
		// Among registered tables only video_caches is a suffix of itself, so this is the
		// video_caches table with a playlist_id parameter. Example: video_caches?playlist_id=7
		// yields each member row of playlist 7 joined to its cache and sorted by play_order, with
		// the member _id renamed playlists_member_id so _id stays the cache id. The caller's
		// projection, selection, sortOrder and any id segment are ignored here.
		if(Contract.VideoCaches.TABLE_NAME.endsWith(table) && uri.getQueryParameter(Contract.Playlists.Members.PLAYLIST_ID)!=null){
			sql = "SELECT "+Playlists.Members.TABLE_NAME+"."+Playlists.Members._ID+" AS playlists_member_id, "+
					Playlists.Members.TABLE_NAME+"."+Playlists.Members.PLAY_ORDER+", "+
					VideoCaches.TABLE_NAME+".* "+
					"FROM "+Playlists.Members.TABLE_NAME +" "+
					"INNER JOIN "+VideoCaches.TABLE_NAME+" "+
					"ON "+Playlists.Members.TABLE_NAME+"."+Playlists.Members.VIDEO_CACHE_ID
					+" = "+VideoCaches.TABLE_NAME+"."+VideoCaches._ID+" "+
					"WHERE "+Playlists.Members.TABLE_NAME+"."+Playlists.Members.PLAYLIST_ID+" = ? "+
					"ORDER BY "+Playlists.Members.TABLE_NAME+"."+Playlists.Members.PLAY_ORDER+";";
						// The caller's selectionArgs are replaced by the single playlist id bound
						// to the WHERE placeholder.
						selectionArgs=new String[]{uri.getQueryParameter(Playlists.Members.PLAYLIST_ID)};
						ret = db.rawQuery(sql, selectionArgs);
		}
		else if(Playlists.Members.TABLE_NAME.equals(table)){
				// Gives each member row its cache's details and its playlist's name, thumbnail and
				// count under the video_cache_* and playlist_* aliases; the inner joins drop
				// members whose cache or playlist row is missing.
				sql = "SELECT "+Playlists.Members.TABLE_NAME+".*, "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.TITLE+" AS "+Playlists.Members.VIDEO_CACHE_TITLE+","
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.AUTHOR_NAME+" AS "+Playlists.Members.VIDEO_CACHE_AUTHOR_NAME+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.FILESIZE+" AS "+Playlists.Members.VIDEO_CACHE_FILESIZE+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.VIDEO_WIDTH+" AS "+Playlists.Members.VIDEO_CACHE_WIDTH+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.VIDEO_HEIGHT+" AS "+Playlists.Members.VIDEO_CACHE_HEIGHT+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.VIDEO_DURATION+" AS "+Playlists.Members.VIDEO_CACHE_DURATION+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.THUMBNAIL_URI+" AS "+Playlists.Members.VIDEO_CACHE_THUMBNAIL_URI+", "
					+ Playlists.TABLE_NAME+"."+Playlists.NAME+" AS "+Playlists.Members.PLAYLIST_NAME+", "
					+ VideoCaches.TABLE_NAME+"."+VideoCaches.DESTINATION_URI+" AS "+Playlists.Members.VIDEO_CACHE_DESTINATION_URI+", "
					+ Playlists.TABLE_NAME+"."+Playlists.THUMBNAIL_URI+" AS "+Playlists.Members.PLAYLIST_THUMBNAIL_URI+", "
					+ Playlists.TABLE_NAME+"."+Playlists.VIDEO_COUNT+" AS "+Playlists.Members.PLAYLIST_VIDEO_COUNT+" "
					+ "FROM "+Playlists.Members.TABLE_NAME+" "
					+ "INNER JOIN "+VideoCaches.TABLE_NAME+" "
					+ "ON "+Playlists.Members.TABLE_NAME+"."+Playlists.Members.VIDEO_CACHE_ID+" = "+VideoCaches.TABLE_NAME+"."+VideoCaches._ID+" "
					+ "INNER JOIN "+Playlists.TABLE_NAME+" "
					+ "ON "+Playlists.Members.TABLE_NAME+"."+Playlists.Members.PLAYLIST_ID+" = "+Playlists.TABLE_NAME+"."+Playlists._ID;
				// サブクエリ文
				table = "("+sql+") "+ Playlists.Members.TABLE_NAME;
		        // The subquery is aliased with the members table name, so the caller's projection,
		        // selection and sort, and the added _id = ?, refer to the subquery's columns,
		        // where _id is the member row's own id.
		        qb.setTables(table);
			
			ret = qb.query(db, projection, appendSelection(uri, selection), appendSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		}else {
			// An id at the end of the URI narrows the result to that one _id.
			ret = db.query(table, projection, appendSelection(uri, selection), appendSelectionArgs(uri, selectionArgs), null, null, sortOrder);
		}
		
		// Cursors watch the requested URI; because notifyChange also notifies playlists_members
		// when playlists or video_caches change, cursors from the join branch are notified about
		// those changes too.
		ret.setNotificationUri(getContext().getContentResolver(), uri);
		
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final String table = uri.getPathSegments().get(0);
		// For table/# URIs the update is narrowed to that _id; the int result is the number of
		// rows changed.
		String sel = appendSelection(uri, selection);
		String[] selArgs = appendSelectionArgs(uri, selectionArgs);
		final int ret = db.update(table, values, sel, selArgs);
		
		// Runs after the write so observers requery committed data; also reaches dependent URIs.
		notifyChange(uri);
		
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkUri(uri);

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final String table = uri.getPathSegments().get(0);
        // Same narrowing as update: a table/# URI deletes at most the row with that _id.
        String sel = appendSelection(uri, selection);
        String[] selArgs = appendSelectionArgs(uri, selectionArgs);
        final int ret = db.delete(table, sel, selArgs);

		notifyChange(uri);
        
        return ret;
	}

	/**
	 * Example: an update on video_caches/3 notifies video_caches/3, then play_histories and
	 * playlists_members under the package authority.
	 */
	private void notifyChange(Uri uri) {
        final ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(uri, null);
        
        final String table = uri.getPathSegments().get(0);
        
        // The CONTENT_URI constants carry AUTHORITY, so getContentUri rewrites them to the
        // provider's own authority before notifying.
        if(Videos.TABLE_NAME.equals(table) || VideoCaches.TABLE_NAME.equals(table))
        	cr.notifyChange(getContentUri(PlayHistories.CONTENT_URI), null);
        
        if(Playlists.TABLE_NAME.equals(table) || VideoCaches.TABLE_NAME.equals(table))
        	cr.notifyChange(getContentUri(Playlists.Members.CONTENT_URI), null);
	}

	@Override
	public String getType(Uri uri) {
		// Example: playlists/3 matches code 11, PLAYLISTS.byIdCode, giving
		// "vnd.android.cursor.item/vnd.playmusic.playlists".
		final int match = sUriMatcher.match(uri);
		
		for(Contract c : Contract.values()){
			if(match == c.allCode)
				return c.mimeTypeForMany;
			if(match == c.byIdCode)
				return c.mimeTypeForOne;
		}
		
		throw new IllegalArgumentException("unknown uri : " + uri);
	}
	
	//-----------------------------メソッド群----------------------------------------------------
	private void checkUri(Uri uri) {
		// Codes are never negative, so NO_MATCH (-1) equals none of them; unknown paths and URIs
		// with another authority throw before any database is opened.
		final int match = sUriMatcher.match(uri);
		
		for(Contract c : Contract.values()){
			if(match == c.allCode || match == c.byIdCode)
				return;
		}
		
		throw new IllegalArgumentException("unknown uri : " + uri);
	}

	/**
	 * Example: video_caches/5 with selection "status = ?" becomes "_id = ? AND (status = ?)"; a
	 * whole-table URI passes the selection through unchanged, including null.
	 */
	private String appendSelection(Uri uri, String selection) {
		final List<String> segs = uri.getPathSegments();
	
		if(segs.size()==1)
			return selection;
		
		StringBuilder sb = new StringBuilder();
		// Every table's _id comes from BaseColumns._ID, so this members constant names the key
		// column of whichever table is addressed.
		sb.append(Playlists.Members._ID).append(" = ?");

		sb.append(selection==null ? "" : " AND (" + selection + ")");
		
		return sb.toString();
	}
	
	private String[] appendSelectionArgs(Uri uri, String[] selectionArgs) {
		final List<String> segs = uri.getPathSegments();
		
		if(segs.size()==1)
			return selectionArgs;
		
		String[] ret;
		// The id goes first to line up with the leading _id = ? from appendSelection; e.g. id 5
		// with args ["4"] gives ["5", "4"].
		if(selectionArgs==null || selectionArgs.length==0){
			ret = new String[]{segs.get(1)};
		}else {
			ret = new String[selectionArgs.length+1];
			ret[0] = segs.get(1);
			System.arraycopy(selectionArgs, 0, ret, 1, selectionArgs.length);
		}
		
		return ret;
	}
	//------------------------------getterなど------------------------------------------------
	private String getAuthority(){
		return getAuthority(getContext());
	}
	
	/**
	 * The authority registered in the matcher; URIs must use it, or checkUri rejects them.
	 */
	public static String getAuthority(Context con){
        return con.getPackageName()+".vccp";
	}   
	
	private Uri getContentUri(Uri contentUri){
		return getContentUri(getContext(), contentUri);
	}

	public static Uri getContentUri(Context con, Uri contentUri){
		return contentUri.buildUpon().authority(getAuthority(con)).build();
	}

	/**
	 * One constant per table; ordinals drive the matcher codes, so reordering constants changes
	 * every code.
	 */
	@SuppressWarnings("all")
	public static enum Contract{
		VIDEO_CACHES(	VideoCaches._ID,
						VideoCaches.CREATED,
						VideoCaches.UPDATED,
						VideoCaches.VIDEO_ID,
						VideoCaches.QUALITY, 
						VideoCaches.SOURCE_URI,
						VideoCaches.DESTINATION_URI, 
						VideoCaches.REQUEST_ID,
						VideoCaches.STATUS),
		PLAYLISTS(		Playlists._ID, 
						Playlists.CREATED, 
						Playlists.UPDATED, 
						Playlists.NAME, 
						Playlists.VIDEO_COUNT, 
						Playlists.THUMBNAIL_URI),
		PLAYLISTS_MEMBERS(Playlists.Members._ID, 
						Playlists.Members.PLAYLIST_ID,
						Playlists.Members.VIDEO_CACHE_ID, 
						Playlists.Members.PLAY_ORDER),
		VIDEOS(			Videos._ID,
						Videos.UID,
						Videos.PUBLISHED,
						Videos.UPDATED,
						Videos.TITLE,
						Videos.SUMMARY,
						Videos.AUTHOR_NAME,
						Videos.VIEW_COUNT,
						Videos.FAVORITE_COUNT,
						Videos.RATE_ALLOWED,
						Videos.NUM_LIKES,
						Videos.NUM_DISLIKES,
						Videos.THUMBNAIL_URI,
						Videos.DURATION,
						Videos.RELATED_LINK_URL,
						Videos.UPLOADER_LINK_URL,
						Videos.UPLOADER_VIDEO_LINK_URL),
		PLAY_HISTORIES(	PlayHistories._ID, 
		 				PlayHistories.CREATED, 
		 				PlayHistories.UPDATED, 
						PlayHistories.VIDEO_ID, 
						PlayHistories.PLAY_COUNT);
		
		/**
		 * Instance field initializers run in textual order before the constructor body, so
		 * tableName is set before contentUri and the MIME strings use it; e.g. PLAY_HISTORIES
		 * gives "play_histories".
		 */
		private final String tableName = name().toLowerCase(Locale.ENGLISH);
		/**
		 * Unmodifiable view of the constructor arguments, in the order given.
		 */
		public final List<String> columns;
		private final int allCode;
		private final int byIdCode;
		
		private Contract(String... columns){
			this.columns = Collections.unmodifiableList(Arrays.asList(columns));
			// Codes spaced by ten per ordinal: VIDEO_CACHES 0/1, PLAYLISTS 10/11,
			// PLAYLISTS_MEMBERS 20/21, VIDEOS 30/31, PLAY_HISTORIES 40/41.
			this.allCode = ordinal()*10;
			this.byIdCode = ordinal()*10+1;
		}
		
		public final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + tableName);
		public final String mimeTypeForOne = "vnd.android.cursor.item/vnd.playmusic." + tableName;
		public final String mimeTypeForMany = "vnd.android.cursor.dir/vnd.playmusic." + tableName;
		
		public static interface VideoCachesColumns{
			String _ID 			= BaseColumns._ID;
			
			String VIDEO_ID 	= "video_id";
			String TITLE 		= "title";
			String AUTHOR_NAME 	= "author_name";
			String THUMBNAIL_URI= "thumbnail_uri";
			String VIDEO_DURATION= "video_duration";
			String VIDEO_WIDTH 	= "video_width";
			String VIDEO_HEIGHT = "video_height";
			String SOURCE_URI 	= "source_uri";
			String DESTINATION_URI = "destination_uri";
			String FILESIZE 	= "filesize";
			String QUALITY 		= "quality";
			String REQUEST_ID 	= "request_id";
			String STATUS 		= "status";
			
			String CREATED		= "created";
			String UPDATED		= "updated";
		}

		public static class VideoCaches implements VideoCachesColumns{
			public static final String TABLE_NAME = VIDEO_CACHES.tableName;
			public static final Uri CONTENT_URI = VIDEO_CACHES.contentUri;
			public static final String CONTENT_TYPE = VIDEO_CACHES.mimeTypeForMany;
			public static final String CONTENT_ITEM_TYPE = VIDEO_CACHES.mimeTypeForOne;
			
			/**
			 * Steps 1 to 3 each have an error code of 400 plus that step: 401 for getting the
			 * video URL, 402 for queueing, 403 for downloading.
			 */
			public static final int STATUS_DEFAULT = 0;
			public static final int STATUS_GET_VIDEO_URL = 1;
			public static final int STATUS_ADD_QUEUE = 2;
			public static final int STATUS_DOWNLOAD = 3;
			public static final int STATUS_COMPLETED = 4;
			public static final int STATUS_ERROR_GET_VIDEO_URL = 401;
			public static final int STATUS_ERROR_ADD_QUEUE = 402;
			public static final int STATUS_ERROR_DOWNLOAD = 403;
		}

		public static interface PlaylistsColumns{
			String _ID 				= BaseColumns._ID;

			String NAME 			= "name";
			String VIDEO_COUNT 		= "video_count";
			String THUMBNAIL_URI 	= "thumbnail_uri";
			
			String CREATED			= "created";
			String UPDATED			= "updated";
		}

		/**
		 * The first four names are stored columns; the video_cache_* and playlist_* names are
		 * aliases produced by the members join in query.
		 */
		public static interface PlaylistsMembersColumns{
			String _ID 			= BaseColumns._ID;

			String PLAYLIST_ID 	= "playlist_id";
			String VIDEO_CACHE_ID = "video_cache_id";
			String PLAY_ORDER 	= "play_order";
			
			// videos
			String VIDEO_ID 	= "video_id"; 
			String VIDEO_CACHE_TITLE = "video_cache_title";
			String VIDEO_CACHE_AUTHOR_NAME = "video_cache_author_name";
			String VIDEO_CACHE_THUMBNAIL_URI = "video_cache_thumbnail_uri";
			String VIDEO_CACHE_DURATION= "video_cache_duration";
			String VIDEO_CACHE_WIDTH = "video_cache_width";
			String VIDEO_CACHE_HEIGHT = "video_cache_height";
			String VIDEO_CACHE_DESTINATION_URI = "video_cache_destination_uri";
			String VIDEO_CACHE_FILESIZE 	= "video_cache_filesize";
			String VIDEO_CACHE_STATUS 		= "video_cache_status";
			// playlists
			String PLAYLIST_NAME 	= "playlist_name";
			String PLAYLIST_THUMBNAIL_URI 	= "playlist_thumbnail_uri";
			String PLAYLIST_VIDEO_COUNT 	= "playlist_video_count";
		}

		public static class Playlists implements PlaylistsColumns{
			public static final String TABLE_NAME = PLAYLISTS.tableName;
			public static final Uri CONTENT_URI = PLAYLISTS.contentUri;
			public static final String CONTENT_TYPE = PLAYLISTS.mimeTypeForMany;
			public static final String CONTENT_ITEM_TYPE = PLAYLISTS.mimeTypeForOne;
			
			public static class Members implements PlaylistsMembersColumns{
				public static final String TABLE_NAME = PLAYLISTS_MEMBERS.tableName;
				public static final Uri CONTENT_URI = PLAYLISTS_MEMBERS.contentUri;
				public static final String CONTENT_TYPE = PLAYLISTS_MEMBERS.mimeTypeForMany;
				public static final String CONTENT_ITEM_TYPE = PLAYLISTS_MEMBERS.mimeTypeForOne;
			}
		}

		public static interface VideosColumns{
			String _ID 				= BaseColumns._ID;

			String UID 	= "uid";
			String PUBLISHED = "published";
			String UPDATED = "updated";
			String TITLE 		= "title";
			String SUMMARY 		= "summary";
			String AUTHOR_NAME 	= "author_name";
			String VIEW_COUNT 		= "view_count";
			String FAVORITE_COUNT 		= "favorite_count";
			String RATE_ALLOWED 		= "rate_allowed";
			String NUM_LIKES 		= "num_likes";
			String NUM_DISLIKES 		= "num_dislikes";
			String THUMBNAIL_URI		= "thumbnail_uri";
			String DURATION 			= "duration";
			String RELATED_LINK_URL 	= "related_link_url";
			String UPLOADER_LINK_URL 	= "uploader_link_url";
			String UPLOADER_VIDEO_LINK_URL = "uploader_video_link_url";
		}

		public static class Videos implements VideosColumns{
			public static final String TABLE_NAME = VIDEOS.tableName;
			public static final Uri CONTENT_URI = VIDEOS.contentUri;
			public static final String CONTENT_TYPE = VIDEOS.mimeTypeForMany;
			public static final String CONTENT_ITEM_TYPE = VIDEOS.mimeTypeForOne;
		}
		
		public static interface PlayHistoriesColumns{
			String _ID 				= BaseColumns._ID;
			
			String VIDEO_ID 	= "video_id";
			String VIDEO_UID 	= "video_uid";
			String VIDEO_PUBLISHED = "video_published";
			String VIDEO_UPDATED = "video_updated";
			String VIDEO_TITLE 		= "video_title";
			String VIDEO_SUMMARY 		= "video_summary";
			String VIDEO_AUTHOR_NAME 	= "video_author_name";
			String VIDEO_VIEW_COUNT 		= "video_view_count";
			String VIDEO_FAVORITE_COUNT 		= "video_favorite_count";
			String VIDEO_RATE_ALLOWED 		= "video_rate_allowed";
			String VIDEO_NUM_LIKES 		= "video_num_likes";
			String VIDEO_NUM_DISLIKES 		= "video_num_dislikes";
			String VIDEO_THUMBNAIL_URI		= "video_thumbnail_uri";
			String VIDEO_DURATION 			= "video_duration";				
			String VIDEO_RELATED_LINK_URL 	= "video_related_link_url";
			String VIDEO_UPLOADER_LINK_URL 	= "video_uploader_link_url";
			String VIDEO_UPLOADER_VIDEO_LINK_URL = "video_uploader_video_link_url";
			String VIDEO_CACHE_STATUS = "video_cache_status";
		 	String PLAY_COUNT 		= "play_count";

			String CREATED 			= "created";
			String UPDATED 			= "updated";
		}
		
		public static class PlayHistories implements PlayHistoriesColumns{
			public static final String TABLE_NAME = PLAY_HISTORIES.tableName;
			public static final Uri CONTENT_URI = PLAY_HISTORIES.contentUri;
			public static final String CONTENT_TYPE = PLAY_HISTORIES.mimeTypeForMany;
			public static final String CONTENT_ITEM_TYPE = PLAY_HISTORIES.mimeTypeForOne;
		}
	}
}
