/*
 * A view subclass whose three constructors only forward to NativeAdView, adding no behavior of its
 * own.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.app.core.ads.NativeAdView;

public class IMNativeAdView extends NativeAdView {

	public IMNativeAdView(Context context) {
		super(context);
	}

	public IMNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMNativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
