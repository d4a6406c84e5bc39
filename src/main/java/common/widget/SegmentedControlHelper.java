/*
 * Builds and styles the radio buttons of a SegmentedControlView. StyleBuilder fills a Style from
 * resource ids, and its build hands out a copy. ButtonsBuilder creates buttons and applies a Style
 * when built. addButtons then replaces the view's children with those buttons, each given an equal
 * share of the width. Backgrounds are chosen by position, so the first, middle, last and lone
 * segments can look different.
 */
package common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControlHelper {
    /**
     * A null background is skipped, so an unset Style slot leaves the button's current background.
     * Jelly Bean and later use setBackground; older releases use the deprecated
     * setBackgroundDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackground(View view, Drawable background) {
        if (background == null) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(background);
        }
    }

    public static void addButtons(SegmentedControlView view, List<RadioButton> buttons) {
        // Existing children are removed first, so calling this again replaces the segments rather
        // than appending to them.
        view.removeAllViews();
        // Width 0 with weight 1 makes the segments split the view's width equally; with three
        // buttons, each gets a third.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
        );
        for (int i = 0, n = buttons.size(); i < n; i++) {
            RadioButton b = buttons.get(i);
            view.addView(b, i, params);
        }
    }

    public static void applyStyle(SegmentedControlView.Style style, List<RadioButton> buttons) {
        for (int i = 0, n = buttons.size(); i < n; i++) {
            RadioButton b = buttons.get(i);
            b.setTextColor(style.textColor);
            // An empty StateListDrawable replaces the radio circle, so only the text and
            // background show.
            b.setButtonDrawable(new StateListDrawable());
            // Worked cases: n=1 gives singleBackground; n=2 gives first, then last; n=4 gives
            // first, middle, middle, last.
            if (i == 0) {
                Drawable background = n == 1 ? style.singleBackground : style.firstBackground;
                setBackground(b, background);
            } else if (i + 1 == n) {
                setBackground(b, style.lastBackground);
            } else {
                setBackground(b, style.middleBackground);
            }
        }
    }

    public static class StyleBuilder {
        private Context context;
        private SegmentedControlView.Style style;

        public StyleBuilder(Context context) {
            this.context = context;
            style = new SegmentedControlView.Style();
        }

        /**
         * Returns a copy, so later setter calls on this builder do not change a Style that was
         * already built. The drawables and color list are shared by reference with the copy.
         */
        public SegmentedControlView.Style build() {
            return new SegmentedControlView.Style(style);
        }

        private Resources getResources() {
            return context.getResources();
        }

        public StyleBuilder setTextColor(int res) {
            style.textColor = getResources().getColorStateList(res);
            return this;
        }

        public StyleBuilder setFirstBackground(int res) {
            style.firstBackground = getResources().getDrawable(res);
            return this;
        }

        public StyleBuilder setLastBackground(int res) {
            style.lastBackground = getResources().getDrawable(res);
            return this;
        }

        public StyleBuilder setMiddleBackground(int res) {
            style.middleBackground = getResources().getDrawable(res);
            return this;
        }

        public StyleBuilder setSingleBackground(int res) {
            style.singleBackground = getResources().getDrawable(res);
            return this;
        }
    }

    public static class ButtonsBuilder {
        private Context context;
        private SegmentedControlView.Style style;
        private List<RadioButton> buttons;

        public ButtonsBuilder(Context context, SegmentedControlView.Style style) {
            this.context = context;
            this.style = style;
            buttons = new ArrayList<>();
        }

        /**
         * Protected so a subclass can supply a different button; the default uses the platform's
         * small button style.
         */
        protected RadioButton createButton(Context context) {
            final int defStyle = android.R.attr.buttonStyleSmall;
            return new RadioButton(context, null, defStyle);
        }

        public ButtonsBuilder addButton(int id, CharSequence text) {
            RadioButton button = createButton(context);
            button.setId(id);
            button.setText(text);
            buttons.add(button);
            return this;
        }

        public List<RadioButton> build() {
            // The style is applied here, once the final button count is known, because each
            // background depends on the button's position in the list.
            applyStyle(style, buttons);
            List<RadioButton> l = new ArrayList<>(buttons);
            // The returned list is a separate copy, and the internal list is emptied. A later
            // addButton therefore starts a new set instead of extending the buttons already handed
            // out.
            buttons.clear(); // avoid unintentional add button.
            return l;
        }
    }
}
