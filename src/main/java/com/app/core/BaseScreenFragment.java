package com.app.core;

import android.app.ActionBar;
import android.support.v4.app.Fragment;

/**
 * A fragment that fills its activity's screen: it can hide the action bar and close the screen.
 */
public class BaseScreenFragment extends Fragment {

    public void setActionBarHidden(boolean hidden) {
        // getActivity() is null once the fragment is detached, and getActionBar() is null under a
        // theme without one. In both cases nothing happens.
        ActionBar actionBar = getActivity() == null ? null : getActivity().getActionBar();
        if (actionBar != null) {
            if (hidden) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
