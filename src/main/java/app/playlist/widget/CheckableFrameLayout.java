/*
 * A checkable list row whose root gets list-row layout params, full list width and content height,
 * before the inherited CheckableLayout setup runs with the same child layout and checkbox ids.
 */
package app.playlist.widget;

import android.content.Context;
import android.widget.AbsListView;

import com.base.android.widget.CheckableLayout;

public class CheckableFrameLayout extends CheckableLayout {

    public CheckableFrameLayout(Context context, int childLayoutId, int checkboxViewId) {
        super(context, childLayoutId, checkboxViewId);
    }

    @Override
    protected void init(Context context, int childLayoutId, int checkboxViewId) {
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        super.init(context, childLayoutId, checkboxViewId);
    }
}
