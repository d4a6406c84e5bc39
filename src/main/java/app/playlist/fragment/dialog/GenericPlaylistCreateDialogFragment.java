/*
 * Shows a dialog with a name field that creates a playlist and reports it to a delegate. On the
 * create button, a non-empty name is passed to PlaylistUtil.create. The returned id and the typed
 * name are packed into a Playlist and handed to the delegate. An empty name only sets an error on
 * the field. The cancel button reports a null playlist. By default the delegate comes from a
 * DelegateProvider, looked up first on the target fragment and then on the activity; subclasses
 * may override getDelegate to skip that lookup.
 */
package app.playlist.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;

import com.app.core.resources.R;

public class GenericPlaylistCreateDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read by the create listener, so it holds a value only once
     * the dialog has been built.
     */
    private EditText listNameField;

    /**
     * Interface for components that provides delegates.
     */
    public interface DelegateProvider {
        Delegate getDelegate(GenericPlaylistCreateDialogFragment fragment);
    }

    /**
     * Interface that delegates should implement.
     */
    public interface Delegate {
        void onCreatePlaylist(GenericPlaylistCreateDialogFragment fragment, Playlist playlist);
    }

    public static GenericPlaylistCreateDialogFragment newInstance() {
        GenericPlaylistCreateDialogFragment fragment = new GenericPlaylistCreateDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The target fragment is checked before the activity, so a fragment that set itself as target
     * wins over the hosting activity. Returns null when neither implements the interface.
     */
    protected DelegateProvider getDelegateProvider() {
        if (getTargetFragment() instanceof DelegateProvider) {
            return (DelegateProvider)getTargetFragment();
        }

        if (getActivity() instanceof DelegateProvider) {
            return (DelegateProvider)getActivity();
        }

        return null;
    }

    /**
     * Requires getDelegateProvider to find a provider, since the result is dereferenced directly;
     * subclasses that hold their own delegate override this.
     */
    protected Delegate getDelegate() {
        return getDelegateProvider().getDelegate(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.playlist__dialog_playlist_create, null);
        listNameField = (EditText)contentView.findViewById(R.id.playlist_name);

       return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.playlist__new_playlist)
                .setPositiveButton(R.string.playlist__create, createButtonClickListener)
                .setNegativeButton(R.string.playlist__cancel, cancelButtonClickListener)
                .setView(contentView)
                .setCancelable(true)
                .create();
    }

    /**
     * Reporting null lets one delegate method tell a cancel apart from a created playlist.
     */
    private DialogInterface.OnClickListener cancelButtonClickListener =
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDelegate().onCreatePlaylist(GenericPlaylistCreateDialogFragment.this, null);
            }
    };

    private DialogInterface.OnClickListener createButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String name = listNameField.getText().toString();
            // TextUtils.isEmpty only rejects a zero-length string, so a name of "  " passes and is
            // created as-is.
            if (TextUtils.isEmpty(name)) {
                listNameField.setError(getString(R.string.playlist__enter_playlist_name));
            } else {
                // The playlist row exists before the delegate hears of it; the Playlist passed on
                // carries only this id and the typed name.
                long playlistId = PlaylistUtil.create(getActivity(), name);

                Playlist createdPlaylist = new Playlist();
                createdPlaylist.id = playlistId;
                createdPlaylist.name = name;

                getDelegate().onCreatePlaylist(GenericPlaylistCreateDialogFragment.this,
                        createdPlaylist);
            }
        }
    };

}
