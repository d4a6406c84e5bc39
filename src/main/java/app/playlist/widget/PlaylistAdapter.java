/*
 * Binds playlist rows from a cursor into list items that show a thumbnail, the playlist name, a
 * video count and a menu button. The cursor must provide _id, thumbnail_uri, name and video_count
 * columns, and bindView reads them by name on every bind. The menu button carries the playlist id
 * as a tag, so the shared click listener set through setMenuButtonOnClickListener can tell which
 * row was tapped.
 */
package app.playlist.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.playlist.util.ThumbnailUtil;

import com.app.core.resources.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import common.widget.ViewFinder;

public class PlaylistAdapter extends CursorAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = PlaylistAdapter.class.getSimpleName();

    private ImageLoader           mImageLoader;

    private View.OnClickListener  mMenuButtonOnClickListener;

    public PlaylistAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
        // true asks CursorAdapter to requery automatically when the cursor's content changes.
        super(context, cursor, true);
        mImageLoader = imageLoader;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long   id           = cursor.getLong(cursor.getColumnIndex("_id"));
        final String thumbnailUri = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        final String name         = cursor.getString(cursor.getColumnIndex("name"));
        final int    videoCount   = cursor.getInt(cursor.getColumnIndex("video_count"));

        // The name is stored as a tag on the row so code handling the row can read it without
        // going back to the cursor.
        view.setTag(R.id.TAG_PLAYLIST_NAME, name);

        // サムネイル画像
        final NetworkImageView thumbnailImageView
                = (NetworkImageView) ViewFinder.find(view, R.id.image_thumbnail);
        // The thumbnail URI may be an x-thumbnail URI that CustomNetwork answers locally through
        // the shared image loader.
        ThumbnailUtil.setThumbnailUrl(mImageLoader, thumbnailImageView, thumbnailUri);

        // テキスト (タイトル)
        ((TextView) ViewFinder.find(view, R.id.text_title)).setText(name);

        // テキスト (ビデオ数)
        ((TextView) ViewFinder.find(view, R.id.text_video_count)).setText(mContext.getString(R.string.playlist__video_count, videoCount));

        // メニューボタン
        final Button menuButton = (Button) ViewFinder.find(view, R.id.button_menu);
        // Stored as a Long under TAG_PLAYLIST_ID. The listener is read at bind time, so a listener
        // set later only reaches rows bound after that.
        menuButton.setTag(R.id.TAG_PLAYLIST_ID, Long.valueOf(id));
        menuButton.setOnClickListener(mMenuButtonOnClickListener);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows are inflated without attaching them, so the list owns their placement.
        return LayoutInflater.from(context).inflate(R.layout.playlist__element_playlist_item, parent, false);
    }

    public void setMenuButtonOnClickListener(View.OnClickListener menuButtonOnClickListener) {
        mMenuButtonOnClickListener = menuButtonOnClickListener;
    }
}
