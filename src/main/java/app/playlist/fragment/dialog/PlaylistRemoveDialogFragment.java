/*
 * Asks the user to confirm deleting the playlists whose ids are in the arguments, and deletes them
 * on confirm. onCreateDialog queries the playlist content URI for those ids and lists their names
 * under a confirmation message. The positive button passes the same ids to PlaylistUtil.remove and
 * toasts success or failure. When the id array is null or empty, a toast is shown instead and
 * dialog display is turned off.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Toast;

import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistRemoveDialogFragment extends DialogFragment {
    private static final String TAG = PlaylistRemoveDialogFragment.class.getSimpleName();

    public static final String ARG_PLAYLIST_IDS = "playlistIds";

    public static PlaylistRemoveDialogFragment newInstance(long[] playlistIds) {
        PlaylistRemoveDialogFragment f = new PlaylistRemoveDialogFragment();
        Bundle args = new Bundle();
        args.putLongArray(ARG_PLAYLIST_IDS, playlistIds);
        f.setArguments(args);
        return f;
    }

    /**
     * Reads the ids from the arguments at click time. Any exception from remove becomes a generic
     * error toast.
     */
    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            long[] playlistIds = getArguments().getLongArray(ARG_PLAYLIST_IDS);

            try {
                PlaylistUtil.remove(getActivity(), playlistIds);
                Toast.makeText(getActivity(), R.string.playlist__playlists_removed,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception exception) {
                Toast.makeText(getActivity(), R.string.playlist__error_remove_playlists,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stays null on the empty-ids path; setShowsDialog(false) there keeps the fragment from
        // showing it.
        Dialog dialog = null;
        long[] playlistIds = getArguments().getLongArray(ARG_PLAYLIST_IDS);
        // With no ids the fragment shows no dialog, only a toast.
        if (playlistIds != null && playlistIds.length != 0) {
            Uri uri = VideoCacheContentProvider.getContentUri(getActivity(),
                    VideoCacheContentProvider.Contract.Playlists.CONTENT_URI);

            // One "?" per id, so ids {4, 9} give "_id IN (?,?)" with arguments {"4", "9"}, binding
            // the ids as parameters rather than writing them into the SQL text.
            String[] placeholders = new String[playlistIds.length];
            String[] playlistIdsString = new String[playlistIds.length];
            for (int i = 0; i < playlistIds.length; i++) {
                placeholders[i] = "?";
                playlistIdsString[i] = String.valueOf(playlistIds[i]);
            }
            String selection = "_id IN ("
                    + TextUtils.join(",", placeholders) + ")";
            String[] selectionArgs = playlistIdsString;
            // Names come back in _id order, not in the order the ids were given; ids with no row
            // simply add no name.
            String sortOrder = "_id";
            Cursor cursor = getActivity().getContentResolver().query(uri, null, selection,
                    selectionArgs, sortOrder);

            List<String> playlistNames = new ArrayList<String>();
            try {
                while (cursor.moveToNext()) {
                    String playlistName = cursor.getString(cursor
                            .getColumnIndex("name"));
                    playlistNames.add(playlistName);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a name throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Confirmation text, a blank line, then one name per line, e.g. names Road and Gym
            // give "<message>\n\nRoad\nGym".
            String message = getString(R.string.playlist__remove_playlist_confirmation_message)
                    + "\n\n" + TextUtils.join("\n", playlistNames);

            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.playlist__remove_confirmation)
                    .setMessage(message)
                    .setPositiveButton(R.string.playlist__remove,
                            mPositiveButtonOnClickListener)
                    .setNegativeButton(R.string.playlist__cancel, null)
                    .create();
        } else {
            Toast.makeText(getActivity(), R.string.playlist__select_playlist,
                    Toast.LENGTH_SHORT).show();
            setShowsDialog(false);
        }

        return dialog;
    }
}
