/*
 * Binds playlist members from a cursor into drag-sortable rows, each wrapped in a
 * CheckableFrameLayout. bindView reads the video_cache columns, maps missing sizes and durations
 * to -1, and hands the values to VideoItemViewBinder. It then tags the row and its menu button
 * with a MemberInfo holding the member id and the cached video id. setActionMode switches all rows
 * between normal display and editing, where the checkbox and reorder control are shown and the
 * menu button is hidden. Rows pick up the change when the adapter notifies and rebinds them.
 */
package app.playlist.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.playlist.util.VideoItemViewBinder;

import com.app.core.resources.R;

import com.android.volley.toolbox.ImageLoader;
import com.mobeta.android.dslv.DragSortCursorAdapter;

import common.widget.ViewFinder;

public class PlaylistVideoAdapter extends DragSortCursorAdapter {

    private LayoutInflater         mInflater;
    private ImageLoader            mImageLoader;

    private boolean                mActionMode;
    private View.OnClickListener   mMenuButtonOnClickListener;

    public PlaylistVideoAdapter(Context context, Cursor cursor, ImageLoader imageLoader) {
        super(context, cursor, true);
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final long   id           = cursor.getInt(cursor.getColumnIndex("_id"));
        final String thumbnailUri = cursor.getString(cursor.getColumnIndex("video_cache_thumbnail_uri"));
        final String title        = cursor.getString(cursor.getColumnIndex("video_cache_title"));
        final String authorName   = cursor.getString(cursor.getColumnIndex("video_cache_author_name"));
        // A size of 0 or less is passed as -1.
        final long   filesize     = cursor.getLong(cursor.getColumnIndex("video_cache_filesize"));
        final int    height       = cursor.getInt(cursor.getColumnIndex("video_cache_height"));
        final long   videoCacheId = cursor.getLong(cursor.getColumnIndex("video_cache_id"));
        // A duration of 0 or less is passed as -1 below.
        final int    duration     = cursor.getInt(cursor.getColumnIndex("video_cache_duration"));

        new VideoItemViewBinder().thumbnailUrl(thumbnailUri)
                                 .title(title)
                                 .authorName(authorName)
                                 .filesize(0 >= filesize ? -1 : filesize)
                                 .videoDimension(0, height)
                                 .duration(0 < duration ? duration : -1)
                                 .playButtonHidden(false)
                                 .menuButtonHidden(mActionMode || mMenuButtonOnClickListener == null)
                                 .checkboxHidden(!mActionMode)
                                 .reorderControlHidden(!mActionMode)
                                 .bind(view, mImageLoader);

        // A new MemberInfo is made on every bind, so the tags follow the row's current cursor
        // position when views are reused.
        final MemberInfo info = new MemberInfo();
        info.id = id;
        info.videoCacheId = videoCacheId;
        view.setTag(R.id.TAG_PLAYLIST_MEMBER_INFO, info);
        // メニューボタンが見つからない場合がある。
        final Button menuButton = (Button) ViewFinder.find(view, R.id.button_menu);
        if (menuButton != null) {
            // With no listener the button is left untouched; the binder above has already hidden
            // it in that case.
            if (mMenuButtonOnClickListener != null) {
                menuButton.setOnClickListener(mMenuButtonOnClickListener);
                menuButton.setTag(R.id.TAG_PLAYLIST_MEMBER_INFO, info);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Every row is a new CheckableFrameLayout around the item layout, with R.id.checkbox as
        // its check box.
        return new CheckableFrameLayout(context, R.layout.playlist__element_playlist_video_item, R.id.checkbox);
    }

    public void setMenuButtonOnClickListener(View.OnClickListener onClickListener) {
        mMenuButtonOnClickListener = onClickListener;
    }

    public void setActionMode(boolean actionMode) {
        // Rows are rebound only when the mode actually changes, so a repeated call with the same
        // value does nothing.
        if (mActionMode != actionMode) {
            mActionMode = actionMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Attached to both the row and its menu button, so handlers can map either view back to the
     * playlist member and its cached video.
     */
    public static class MemberInfo {
        public long id;
        public long videoCacheId;
    }
}
