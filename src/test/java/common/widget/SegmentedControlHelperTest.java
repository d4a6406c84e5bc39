/*
 * Tests the segmented control helpers. StyleBuilder turns resource ids into a Style of text color
 * and first, middle, last and single backgrounds. ButtonsBuilder makes RadioButtons with the given
 * ids and labels in that style, and addButtons puts them into a SegmentedControlView. A button's
 * background follows its position. A second test reads the control's orientation from an XML
 * attribute.
 */
package common.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentedControlHelperTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void buildsStyledButtonsIntoTheControl() {
    SegmentedControlView.Style style = new SegmentedControlHelper.StyleBuilder(context)
        .setTextColor(android.R.color.white)
        .setFirstBackground(android.R.drawable.btn_default)
        .setMiddleBackground(android.R.drawable.btn_default_small)
        .setLastBackground(android.R.drawable.btn_star)
        .setSingleBackground(android.R.drawable.btn_plus)
        .build();
    SegmentedControlHelper.ButtonsBuilder builder = new SegmentedControlHelper.ButtonsBuilder(context, style);
    // The ids become view ids, so findViewById(2) finds "Week".
    List<RadioButton> buttons = builder.addButton(1, "Day").addButton(2, "Week").addButton(3, "Month").build();
    SegmentedControlView control = new SegmentedControlView(context);
    SegmentedControlHelper.addButtons(control, buttons);

    assertEquals(3, control.getChildCount());
    assertEquals("Week", ((RadioButton) control.findViewById(2)).getText().toString());
    // assertSame shows that each button holds the very Drawable in the style, not a copy loaded
    // again from the id.
    assertSame(style.firstBackground, buttons.get(0).getBackground());
    assertSame(style.middleBackground, buttons.get(1).getBackground());
    assertSame(style.lastBackground, buttons.get(2).getBackground());
    assertEquals(Color.WHITE, buttons.get(1).getCurrentTextColor());
    // Each button gets a layout weight of 1.
    assertEquals(1f, ((RadioGroup.LayoutParams) buttons.get(2).getLayoutParams()).weight, 0f);

    // the builder starts over; a lone button takes the single background, and the control is refilled
    List<RadioButton> single = builder.addButton(4, "All").build();
    SegmentedControlHelper.addButtons(control, single);
    // The three earlier buttons were removed before the new one was added.
    assertEquals(1, control.getChildCount());
    assertSame(style.singleBackground, single.get(0).getBackground());
  }

  @Test
  public void orientationComesFromTheXmlAttribute() {
    // buildAttributeSet stands in for an XML tag with android:orientation="vertical".
    SegmentedControlView control = new SegmentedControlView(context, Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.orientation, "vertical").build());
    assertEquals(LinearLayout.VERTICAL, control.getOrientation());
  }
}
