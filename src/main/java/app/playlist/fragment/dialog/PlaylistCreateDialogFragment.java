/*
 * Extends the create dialog so that creating a playlist also applies an action read from the
 * arguments. ACTION_CREATE only shows a toast. Every other action adds the given video ids to the
 * new playlist, and ACTION_MOVE then also removes the given playlist member ids. Its own delegate
 * replaces the provider lookup, drops a cancel (null) and calls performActionOnPlaylist. Any
 * exception there turns into an action-specific error toast.
 */
package app.playlist.fragment.dialog;

import android.os.Bundle;
import android.widget.Toast;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

public class PlaylistCreateDialogFragment extends GenericPlaylistCreateDialogFragment {
    private static final String TAG = PlaylistCreateDialogFragment.class.getSimpleName();

    public static final String ARG_ACTION = "action";
    public static final String ARG_VIDEO_CACHE_IDS = "videoCacheIds";
    public static final String ARG_PLAYLISTS_MEMBER_IDS = "playlistsMemberIds";

    /**
     * The values 1 to 3 match PlaylistSelectDialogFragment's action codes, and the argument keys
     * match too, so a picker's bundle can be passed to newInstance(Bundle) unchanged.
     */
    public static final int ACTION_CREATE = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_COPY = 3;

    /**
     * A cancel arrives as a null playlist and is ignored without any message.
     */
    private GenericPlaylistCreateDialogFragment.Delegate delegate =
            new GenericPlaylistCreateDialogFragment.Delegate() {
                @Override
                public void onCreatePlaylist(GenericPlaylistCreateDialogFragment fragment,
                        Playlist playlist) {
                    if (playlist != null) {
                        performActionOnPlaylist(playlist);
                    }
                }
            };

    public static PlaylistCreateDialogFragment newInstance() {
        PlaylistCreateDialogFragment f = new PlaylistCreateDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, ACTION_CREATE);

        f.setArguments(args);

        return f;
    }

    /**
     * Sets no member ids, so ARG_PLAYLISTS_MEMBER_IDS reads back as null; only the MOVE path uses
     * it.
     */
    public static PlaylistCreateDialogFragment newInstance(long[] videoCacheIds) {
        PlaylistCreateDialogFragment f = new PlaylistCreateDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ACTION, ACTION_ADD);
        args.putLongArray(ARG_VIDEO_CACHE_IDS, videoCacheIds);

        f.setArguments(args);

        return f;
    }

    /**
     * Takes the bundle as given, so the caller must supply ARG_ACTION and the id arrays; extra
     * keys such as the picker's create flag are ignored here.
     */
    public static PlaylistCreateDialogFragment newInstance(Bundle args) {
        PlaylistCreateDialogFragment f = new PlaylistCreateDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Overriding this bypasses getDelegateProvider, so neither the target fragment nor the
     * activity has to implement the provider interface.
     */
    @Override
    protected GenericPlaylistCreateDialogFragment.Delegate getDelegate() {
        return delegate;
    }

    private void performActionOnPlaylist(Playlist playlist) {
        long playlistId = playlist.id;
        String playlistName = playlist.name;

        // getInt returns 0 for a missing key, which is ACTION_CREATE, so a bundle without an
        // action only shows the created toast.
        int action = getArguments().getInt(ARG_ACTION);
        long[] videoCacheIds = getArguments().getLongArray(ARG_VIDEO_CACHE_IDS);
        long[] playlistsMemberIds = getArguments().getLongArray(ARG_PLAYLISTS_MEMBER_IDS);
        try {
            String message = null;

            if (action == ACTION_CREATE) {
                Toast.makeText(getActivity(), R.string.playlist__playlist_created,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Runs for every action other than ACTION_CREATE, before the action is told apart
                // in the switch.
                PlaylistUtil.addVideos(getActivity(), playlistId, videoCacheIds);

                // A move is an add followed by removal from the old playlists; if the add throws,
                // the removal is never reached.
                if (action == ACTION_MOVE) {
                    PlaylistUtil.removeFromPlaylist(getActivity(), playlistsMemberIds);
                }

                switch (action) {
                    case ACTION_ADD: {
                        message = getString(R.string.playlist__videos_added_to_playlist,
                                playlistName);
                        break;
                    }

                    case ACTION_MOVE: {
                        message = getString(R.string.playlist__videos_moved_to_playlist,
                                playlistName);
                        break;
                    }

                    case ACTION_COPY: {
                        message = getString(R.string.playlist__videos_copied_to_playlist,
                                playlistName);
                        break;
                    }
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            String message = null;
            switch (action) {
                case ACTION_CREATE: {
                    message = getString(R.string.playlist__error_create_playlist);
                    break;
                }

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
}
