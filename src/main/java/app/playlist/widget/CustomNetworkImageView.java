/*
 * A Volley NetworkImageView that keeps an optional caption TextView lined up with the bottom edge
 * of the scaled image. Each time a drawable is set, it works out how tall the image appears when
 * fitted inside the view. It then sets the caption's bottom margin in its RelativeLayout parent to
 * the empty band below the image, and requests a layout only when that margin changes.
 */
package app.playlist.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {

    @SuppressWarnings("unused")
    private static final String TAG = CustomNetworkImageView.class.getSimpleName();

    private static final boolean DEBUG = false;

    private TextView mTextView;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateTextViewMargin(drawable);
    }

    private void updateTextViewMargin(Drawable drawable) {
        if (mTextView != null && drawable != null) {
            final ViewGroup.LayoutParams params = mTextView.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                final int heightOfImage = getImageHeight(drawable);
                final int bottomMargin;
                if (0 < heightOfImage) {
                    // Assumes the image is centered. For example, a 200x200 view showing a 100x50
                    // drawable scales by min(2, 4) = 2 to 100 px tall, leaving (200 - 100) / 2 =
                    // 50 px below it.
                    bottomMargin = (getHeight() - heightOfImage) / 2;
                } else {
                    bottomMargin = 0;
                }
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
                if (layoutParams.bottomMargin != bottomMargin) {
                    layoutParams.bottomMargin = bottomMargin;
                    // The caption's parent is asked to lay out again so the new margin takes
                    // effect.
                    mTextView.getParent().requestLayout();
                }
            }
        }
    }

    /**
     * The margin is only updated when the next drawable is set, not here.
     */
    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    private int getImageHeight(Drawable drawable) {
        // The image is scaled by the smaller of the width and height ratios so it fits inside the
        // view, and this returns its scaled height.
        return (int) (drawable.getIntrinsicHeight() * Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight()));
    }
}
