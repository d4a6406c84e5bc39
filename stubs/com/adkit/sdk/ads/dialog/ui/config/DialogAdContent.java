// Stand-in for the ad kit's DialogAdContent (not served by Maven Central): what a dialog ad shows,
// its title, action items and the layouts of its content and its actions.
package com.adkit.sdk.ads.dialog.ui.config;

public interface DialogAdContent {
    CharSequence getTitle();

    int getItemCount();

    CharSequence getItem(int index);

    int getContentLayout();

    int getActionLayout();
}
