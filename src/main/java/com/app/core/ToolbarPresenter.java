/*
 * For each item, in array order, inflates a button, sets its label and click action, and adds it
 * to the given container. The Settings button asks the application for its preferences intent and
 * starts it from the fragment.
 */
package com.app.core;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.core.resources.R;

/**
 * The app's toolbar: one button per item, added to a container of the fragment's screen.
 */
public class ToolbarPresenter {

    public enum Item {
        Settings,
    }

    private final Fragment fragment;

    public ToolbarPresenter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void inflateInto(LayoutInflater inflater, Item[] items, ViewGroup container) {
        for (Item item : items) {
            // The button is inflated with attachToRoot false, so it gets the container's layout
            // params but is added only after it has been set up.
            Button button = (Button) inflater.inflate(R.layout.toolbar__item, container, false);
            if (item == Item.Settings) {
                button.setText(R.string.toolbar__settings);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is looked up at click time, so the fragment must still be
                        // attached when the button is clicked.
                        BaseApplication app = (BaseApplication) fragment.getActivity().getApplication();
                        fragment.startActivity(app.createIntentToLaunchPreferencesActivity());
                    }
                });
            }
            container.addView(button);
        }
    }
}
