/*
 * A plain view that flips its checked state on every click and exposes it as the checked drawable
 * state, so a state-list background or foreground can draw a selection overlay.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class CheckableOverlayView extends View implements Checkable {
  private static final int[] CheckedStateSet = {
    android.R.attr.state_checked
  };

  private boolean checked;

  public CheckableOverlayView(Context context) {
    super(context);
  }

  public CheckableOverlayView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CheckableOverlayView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CheckableOverlayView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    // Refreshes the drawable state only on an actual change.
    if(this.checked != checked) {
      this.checked = checked;
      refreshDrawableState();
    }
  }

  @Override
  public void toggle() {
    setChecked(!isChecked());
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Asks for one spare slot, because mergeDrawableStates writes state_checked into this same
    // array.
    int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if(isChecked()) {
      mergeDrawableStates(drawableState, CheckedStateSet);
    }
    return drawableState;
  }

  @Override
  public boolean performClick() {
    // Toggles before super.performClick, so click listeners already see the new state.
    toggle();
    return super.performClick();
  }
}
