/*
 * An image view built on Volley's NetworkImageView. It reports each bitmap passed to
 * setImageBitmap to an optional listener, letting callers react once an image is shown.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {
  public static interface OnImageBitmapSetListener {
    public void onImageBitmapSet(NetworkImageView view, Bitmap bitmap);
  }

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
  public void setImageBitmap(Bitmap bm) {
    // The listener runs after the base class has applied the bitmap and receives bm as passed,
    // null included.
    super.setImageBitmap(bm);

    if(onImageBitmapSetListener != null) {
      onImageBitmapSetListener.onImageBitmapSet(this, bm);
    }
  }

  private OnImageBitmapSetListener onImageBitmapSetListener;

  public OnImageBitmapSetListener getOnImageSetListener() {
    return onImageBitmapSetListener;
  }

  public void setOnImageSetListener(OnImageBitmapSetListener onImageBitmapSetListener) {
    this.onImageBitmapSetListener = onImageBitmapSetListener;
  }
}
