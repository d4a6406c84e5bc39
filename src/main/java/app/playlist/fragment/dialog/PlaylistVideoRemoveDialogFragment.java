/*
 * Asks the user to confirm before removing playlist members. newInstance stores the member ids in
 * the fragment arguments. When the positive button is pressed, its listener reads the ids back,
 * passes them to PlaylistUtil.removeFromPlaylist and shows a success toast. If the call throws, it
 * shows an error toast instead.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

/**
 * Confirmation dialog that removes the selected videos from their playlist through
 * PlaylistUtil.removeFromPlaylist.
 */
public class PlaylistVideoRemoveDialogFragment extends DialogFragment {
    /**
     * The key that newInstance writes and the positive-button listener reads; both must use the
     * same key.
     */
    public static final String ARG_PLAYLISTS_MEMBER_IDS = "playlistsMemberIds";

    /**
     * The ids go in the arguments because Android restores a recreated fragment's arguments but
     * not values passed to a constructor.
     */
    public static PlaylistVideoRemoveDialogFragment newInstance(long[] playlistMemberIds) {
        PlaylistVideoRemoveDialogFragment f = new PlaylistVideoRemoveDialogFragment();
        Bundle args = new Bundle();
        args.putLongArray(ARG_PLAYLISTS_MEMBER_IDS, playlistMemberIds);
        f.setArguments(args);
        return f;
    }

    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The ids are read when the button is clicked, not when the dialog is built.
            long[] playlistMemberIds = getArguments().getLongArray(ARG_PLAYLISTS_MEMBER_IDS);

            // Any exception from the removal is caught and reported as a toast, so a failed delete
            // does not crash the dialog.
            try {
                PlaylistUtil.removeFromPlaylist(getActivity(), playlistMemberIds);
                Toast.makeText(getActivity(), R.string.playlist__videos_removed_from_playlist,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception exception) {
                Toast.makeText(getActivity(), R.string.playlist__error_remove_from_playlist,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__remove_confirmation)
                .setMessage(R.string.playlist__remove_from_playlist_confirmation_message)
                .setPositiveButton(R.string.playlist__remove, mPositiveButtonOnClickListener)
                .setNegativeButton(R.string.playlist__cancel, null)
                .create();
    }
}
