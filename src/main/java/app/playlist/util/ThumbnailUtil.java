package app.playlist.util;

import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class ThumbnailUtil {

	/**
	 * A null or empty URL drops the view's last URL and request and clears the image.
	 */
	public static void setThumbnailUrl(ImageLoader loader, NetworkImageView view, String thumbnailUrl) {
		if(TextUtils.isEmpty(thumbnailUrl)) {
			view.setImageUrl(null, loader);
			setDefaultImage(view);
		} else {
			view.setImageUrl(thumbnailUrl, loader);
		}
	}

	private static void setDefaultImage(NetworkImageView view) {
		// show default image
		view.setImageBitmap(null);
	}
}
