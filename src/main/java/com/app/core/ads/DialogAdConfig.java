/*
 * Supplies a dialog ad with its title (the app name), its content and action layouts, and a list
 * of action labels. The one- and two-argument constructors build the label array with the
 * localized play label first, optionally followed by one extra action. They then pass it to the
 * array constructor, which keeps the array as given.
 */
package com.app.core.ads;

import android.content.Context;

import com.adkit.sdk.ads.dialog.ui.config.DialogAdContent;
import com.app.core.resources.R;

public class DialogAdConfig implements DialogAdContent {

    /**
     * Kept so getTitle can resolve the app name string on each call.
     */
    private CharSequence[] items;
    private Context context;

    public DialogAdConfig(Context context) {
        this(context,
            new CharSequence[] {
                context.getString(R.string.playlist__play)
            }
        );
    }

    public DialogAdConfig(Context context, CharSequence altAction) {
        this(context,
            new CharSequence[] {
                context.getString(R.string.playlist__play),
                altAction
            }
        );
    }

    public DialogAdConfig(Context context, CharSequence[] items) {
        super();

        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(R.string.app_name);
    }

    @Override
    public int getContentLayout() {
        return R.layout.dialog_ad__content_default;
    }

    @Override
    public CharSequence getItem(int i) {
        // Out-of-range indexes return null instead of throwing; with two items, getItem(2) and
        // getItem(-1) both give null.
        if (i >= 0 && i < items.length) {
            return items[i];
        }

        return null;
    }

    @Override
    public int getActionLayout() {
        return R.layout.dialog_ad__action_buttons;
    }
}
