/*
 * Picker that applies a batch action to the playlist the user chooses. The action always adds the
 * given video ids to it, and ACTION_MOVE then also removes the given playlist member ids. Its own
 * delegate replaces the provider lookup and ignores a cancel (null playlist). Instances built by
 * newInstance always show a create button. That button opens PlaylistCreateDialogFragment with
 * this fragment's own arguments, so a newly created playlist receives the same action. Every
 * outcome ends in an action-specific toast.
 */
package app.playlist.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

public class PlaylistSelectDialogFragment extends GenericPlaylistSelectDialogFragment {
    private static final String TAG = PlaylistSelectDialogFragment.class.getSimpleName();

    public static final String ARG_ACTION = "action";
    public static final String ARG_VIDEO_CACHE_IDS = "videoCacheIds";
    public static final String ARG_PLAYLISTS_MEMBER_IDS = "playlistsMemberIds";

    /**
     * These match PlaylistCreateDialogFragment's codes; there is no create-only action here, since
     * a pick always adds videos.
     */
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_COPY = 3;

    private GenericPlaylistSelectDialogFragment.Delegate delegate =
            new GenericPlaylistSelectDialogFragment.Delegate() {

                @Override
                public void onSelectPlaylist(GenericPlaylistSelectDialogFragment fragment,
                        Playlist playlist) {
                    if (playlist != null) {
                        performActionOnPlaylist(playlist);
                    }
                }

            };

    /**
     * A plain add, with no member ids to remove.
     */
    public static PlaylistSelectDialogFragment newInstance(long[] videoCacheIds) {
        return newInstance(ACTION_ADD, videoCacheIds, null);
    }

    /**
     * ARG_CREATE_ALLOWED is forced to true, so every picker built here offers a new playlist.
     */
    public static PlaylistSelectDialogFragment newInstance(int action, long videoCacheIds[],
            long[] playlistsMemberIds) {
        Bundle args = new Bundle();

        args.putInt(ARG_ACTION, action);
        args.putLongArray(ARG_VIDEO_CACHE_IDS, videoCacheIds);
        args.putLongArray(ARG_PLAYLISTS_MEMBER_IDS, playlistsMemberIds);

        args.putBoolean(ARG_CREATE_ALLOWED, true);

        PlaylistSelectDialogFragment f = new PlaylistSelectDialogFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Bypasses getDelegateProvider, so no target or activity needs to provide a delegate.
     */
    @Override
    protected GenericPlaylistSelectDialogFragment.Delegate getDelegate() {
        return delegate;
    }

    private void performActionOnPlaylist(Playlist playlist) {
        long playlistId = playlist.id;
        String playlistName = playlist.name;

        int action = getArguments().getInt(ARG_ACTION);
        long[] videoCacheIds = getArguments().getLongArray(ARG_VIDEO_CACHE_IDS);
        long[] playlistsMemberIds = getArguments().getLongArray(ARG_PLAYLISTS_MEMBER_IDS);
        try {
            // Adding comes first, so for a move a failed add throws before the old memberships are
            // removed.
            PlaylistUtil.addVideos(getActivity(), playlistId, videoCacheIds);

            if (action == ACTION_MOVE) {
                PlaylistUtil.removeFromPlaylist(getActivity(), playlistsMemberIds);
            }

            String message = null;
            switch (action) {
                case ACTION_ADD: {
                    message = getString(R.string.playlist__videos_added_to_playlist, playlistName);

                    break;
                }

                case ACTION_MOVE: {
                    message = getString(R.string.playlist__videos_moved_to_playlist, playlistName);

                    break;
                }

                case ACTION_COPY: {
                    message = getString(R.string.playlist__videos_copied_to_playlist, playlistName);

                    break;
                }
            }

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception exception) {
            String message = null;
            switch (action) {
                case ACTION_ADD: {
                    message = getString(R.string.playlist__error_add_to_playlist);

                    break;
                }

                case ACTION_MOVE: {
                    message = getString(R.string.playlist__error_move_to_playlist);

                    break;
                }

                case ACTION_COPY: {
                    message = getString(R.string.playlist__error_copy_to_playlist);

                    break;
                }
            }

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void createNewPlaylist() {
        // Passes the same Bundle, so the action and both id arrays carry over. Because the keys
        // and codes match, the new playlist gets the same add, move or copy. No target fragment or
        // saved delegate is used on this path.
        PlaylistCreateDialogFragment f = PlaylistCreateDialogFragment.newInstance(getArguments());
        f.show(getFragmentManager(), "playlist");
    }
}
