package com.base.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * FrameLayout holding an inflated child layout whose checkbox view carries the checked state.
 */
public class CheckableLayout extends FrameLayout implements Checkable {

    /**
     * Null when the inflated layout has no view with the given id.
     */
    private View mCheckboxView;

    public CheckableLayout(Context context, int childLayoutId, int checkboxViewId) {
        super(context);
        // init is overridable and runs from this constructor, before a subclass's field
        // initializers.
        init(context, childLayoutId, checkboxViewId);
    }

    /**
     * Inflates the child layout into this layout and keeps its checkbox view.
     */
    protected void init(Context context, int childLayoutId, int checkboxViewId) {
        LayoutInflater.from(context).inflate(childLayoutId, this, true);
        mCheckboxView = findViewById(checkboxViewId);
    }

    @Override
    public boolean isChecked() {
        // Without a Checkable checkbox view the layout reports unchecked, and setChecked does
        // nothing.
        return mCheckboxView instanceof Checkable && ((Checkable) mCheckboxView).isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mCheckboxView instanceof Checkable) {
            ((Checkable) mCheckboxView).setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
