/*
 * Renames one playlist whose id is passed through newInstance. onCreateDialog reads the playlist's
 * current name from the content provider and pre-fills the text field with it. The rename button
 * passes the field's text to PlaylistUtil.rename and toasts success or failure. An empty field
 * sets an error on the field and cancels the dialog without renaming.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.playlist.provider.VideoCacheContentProvider;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

public class PlaylistRenameDialogFragment extends DialogFragment {
    private static final String TAG = PlaylistRenameDialogFragment.class.getSimpleName();

    /**
     * Private, so newInstance is the only way to supply the id.
     */
    private static final String ARG_PLAYLIST_ID = "playlistId";

    /**
     * Assigned in onCreateDialog and read by the rename listener.
     */
    private EditText mTitleEdit;

    public static PlaylistRenameDialogFragment newInstance(long playlistId) {
        final PlaylistRenameDialogFragment f = new PlaylistRenameDialogFragment();
        final Bundle args = new Bundle();
        args.putLong(ARG_PLAYLIST_ID, playlistId);
        f.setArguments(args);
        return f;
    }

    private DialogInterface.OnClickListener mPositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getLong returns 0 if the key is missing.
            long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);
            String title = mTitleEdit.getText().toString();
            // Only a zero-length title is rejected; a title of spaces is passed to rename.
            if (TextUtils.isEmpty(title)) {
                mTitleEdit.setError(getString(R.string.playlist__enter_title));
                // Cancelling closes the dialog, so nothing is renamed.
                dialog.cancel();
            } else {
                try {
                    PlaylistUtil.rename(getActivity(), playlistId, title);
                    Toast.makeText(getActivity(), R.string.playlist__playlist_renamed,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception exception) {
                    Toast.makeText(getActivity(), R.string.playlist__error_rename_playlist,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = null;
        long playlistId = getArguments().getLong(ARG_PLAYLIST_ID);

        Uri uri = VideoCacheContentProvider.getContentUri(getActivity(),
                VideoCacheContentProvider.Contract.Playlists.CONTENT_URI);
        // The id is both appended to the URI and bound in the selection, so either one alone
        // narrows the query to that playlist.
        uri = ContentUris.withAppendedId(uri, playlistId);
        String selection = "_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(playlistId) };
        String sortOrder = null;
        Cursor cursor = getActivity().getContentResolver().query(uri, null, selection,
                selectionArgs, sortOrder);
        try {
            // Takes the name from the first row, expecting the one row for playlistId.
            cursor.moveToFirst();
            title = cursor
                    .getString(cursor.getColumnIndex("name"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        View view = getActivity().getLayoutInflater().inflate(R.layout.playlist__dialog_playlist_rename, null);
        mTitleEdit = (EditText) view.findViewById(R.id.playlist_name);
        // Pre-filling lets the user edit the current name instead of typing it again.
        mTitleEdit.setText(title);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__enter_title)
                .setView(view)
                .setPositiveButton(R.string.playlist__rename, mPositiveButtonOnClickListener)
                .setNegativeButton(R.string.playlist__cancel, null)
                .setCancelable(true)
                .create();
    }
}
