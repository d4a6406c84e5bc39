/*
 * A RadioGroup used as a segmented control. Its nested Style holds the text colors and the
 * position-based backgrounds that SegmentedControlHelper applies to the buttons.
 */
package common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedControlView extends RadioGroup {
    public SegmentedControlView(Context context) {
        super(context);
        // Instances created in code always lay out horizontally.
        setOrientation(HORIZONTAL);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:orientation from the XML attributes and falls back to horizontal, not
        // RadioGroup's vertical default, when the attribute is absent.
        setOrientation(attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "orientation", HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public static class Style {
        public ColorStateList textColor;
        public Drawable firstBackground;
        public Drawable lastBackground;
        public Drawable middleBackground;
        public Drawable singleBackground;

        public Style() {
        }

        /**
         * Copies references only, so the drawables and color list are shared with the source
         * Style.
         */
        public Style(Style other) {
            this.textColor = other.textColor;
            this.firstBackground = other.firstBackground;
            this.lastBackground = other.lastBackground;
            this.middleBackground = other.middleBackground;
            this.singleBackground = other.singleBackground;
        }
    }
}
