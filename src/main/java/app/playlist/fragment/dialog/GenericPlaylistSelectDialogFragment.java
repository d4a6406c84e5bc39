/*
 * Playlist picker built on AbsGenericSelectDialogFragment. It lists the rows of PlaylistUtil's
 * playlist cursor, labelled by their "name" column, and turns the chosen row, the cancel button or
 * the optional create button into a delegate call. Whether the create button has a title depends
 * on the ARG_CREATE_ALLOWED argument. Pressing it opens GenericPlaylistCreateDialogFragment with
 * this fragment as target. This fragment then acts as that dialog's DelegateProvider, and its
 * createDelegate forwards the new playlist to the select delegate saved in the delegate field.
 */
package app.playlist.fragment.dialog;

import android.database.Cursor;
import android.os.Bundle;

import app.playlist.entity.Playlist;
import app.playlist.util.PlaylistUtil;
import app.widget.AbsGenericSelectDialogFragment;

import com.app.core.resources.R;

public class GenericPlaylistSelectDialogFragment extends AbsGenericSelectDialogFragment implements
        GenericPlaylistCreateDialogFragment.DelegateProvider {
    /**
     * Read by isCreateAllowed; when the key is absent creation defaults to off.
     */
    public static final String ARG_CREATE_ALLOWED = "createAllowed";

    /**
     * Interface for components that provides delegates.
     */
    public interface DelegateProvider {
        Delegate getDelegate(GenericPlaylistSelectDialogFragment fragment);
    }

    /**
     * Interface that delegates should implement.
     */
    public interface Delegate {
        void onSelectPlaylist(GenericPlaylistSelectDialogFragment fragment, Playlist playlist);
    }

    /**
     * The picker's delegate when it opened the create dialog; the picker is dismissed by the time
     * the created playlist arrives.
     */
    private Delegate delegate;

    /**
     * Forwards through the field stored by createNewPlaylist, which must run first. A cancelled
     * create arrives as null and so reaches the select delegate exactly like a cancelled pick.
     */
    private GenericPlaylistCreateDialogFragment.Delegate createDelegate =
            new GenericPlaylistCreateDialogFragment.Delegate() {
        @Override
        public void onCreatePlaylist(GenericPlaylistCreateDialogFragment fragment,
                Playlist playlist) {
            delegate.onSelectPlaylist(GenericPlaylistSelectDialogFragment.this, playlist);
        }
    };

    /**
     * Creation is off unless requested.
     */
    public static GenericPlaylistSelectDialogFragment newInstance() {
        return newInstance(false);
    }

    public static GenericPlaylistSelectDialogFragment newInstance(boolean createAllowed) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_CREATE_ALLOWED, createAllowed);

        GenericPlaylistSelectDialogFragment fragment = new GenericPlaylistSelectDialogFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Same lookup order as the create dialog: target fragment first, then activity, else null.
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

    protected Delegate getDelegate() {
        return getDelegateProvider().getDelegate(this);
    }

    @Override
    protected void onSelectItem(int position) {
        // -1: cancel button, -2: create button, otherwise a cursor row
        if (position == CANCELLED) {
            getDelegate().onSelectPlaylist(this, null);
        } else if (position == CREATE) {
            createNewPlaylist();
        } else {
            // moveToPosition returns false for a position outside the cursor, for example 5 in a
            // three-row cursor, and then no delegate call is made at all.
            Cursor cursor = getCursor();
            if (cursor.moveToPosition(position)) {
                Playlist playlist = Playlist.createFromCursor(cursor);
                getDelegate().onSelectPlaylist(this, playlist);
            }
        }
    }

    /**
     * Every create dialog asking this fragment gets the same forwarding delegate, whatever
     * fragment is passed.
     */
    @Override
    public GenericPlaylistCreateDialogFragment.Delegate getDelegate(
            GenericPlaylistCreateDialogFragment fragment) {
        return createDelegate;
    }

    protected void createNewPlaylist() {
        // Captured before the create dialog is shown so that createDelegate has a select delegate
        // to forward to.
        delegate = getDelegate();
        GenericPlaylistCreateDialogFragment fragment = GenericPlaylistCreateDialogFragment
                .newInstance();
        // Targeting this fragment lets the create dialog's provider lookup find it before the
        // activity.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), "playlist");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
    }

    protected boolean isCreateAllowed() {
        return getArguments().getBoolean(ARG_CREATE_ALLOWED, false);
    }

    @Override
    protected Cursor openCursor() {
        return PlaylistUtil.openCursorForPlaylists(getActivity());
    }

    @Override
    protected String getCursorLabelColumn() {
        return "name";
    }

    @Override
    protected CharSequence getCancelButtonTitle() {
        return getString(R.string.playlist__cancel);
    }

    @Override
    protected CharSequence getCreateButtonTitle() {
        // Returns null when creation is not allowed, so the picker gets no create-button title.
        return isCreateAllowed() ? getString(R.string.playlist__new_playlist) : null;
    }

    @Override
    protected CharSequence getDialogTitle() {
        return getString(R.string.playlist__title_select_playlist);
    }
}
