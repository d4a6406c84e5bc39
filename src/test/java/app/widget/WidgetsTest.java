/*
 * Checks two custom views under Robolectric. CheckableOverlayView must flip its checked state,
 * seen as state_checked in its drawable state, on each click. CustomNetworkImageView must pass
 * every bitmap given to setImageBitmap, null included, to its image-set listener together with
 * itself.
 */
package app.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void checkableOverlayIsToggledByAClickBeforeItsListenerRuns() {
    CheckableOverlayView view = new CheckableOverlayView(context);
    List<Boolean> seen = new ArrayList<>();
    // The listener records isChecked at call time, so seeing true and then false shows the toggle
    // happens before the listener runs.
    view.setOnClickListener(v -> seen.add(view.isChecked()));

    view.performClick();
    assertTrue(Arrays.stream(view.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
    view.performClick();
    assertFalse(Arrays.stream(view.getDrawableState()).anyMatch(s -> s == android.R.attr.state_checked));
    assertEquals(List.of(true, false), seen);
  }

  @Test
  public void customNetworkImageViewReportsEveryBitmap() {
    CustomNetworkImageView view = new CustomNetworkImageView(context);
    List<Bitmap> seen = new ArrayList<>();
    // Records null instead of the bitmap when the listener receives a different view, so the final
    // equality also checks the view argument.
    view.setOnImageSetListener((v, bitmap) -> seen.add(v == view ? bitmap : null));
    Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);

    view.setImageBitmap(bitmap);
    view.setImageBitmap(null);
    assertEquals(Arrays.asList(bitmap, null), seen);
  }
}
