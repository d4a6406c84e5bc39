package app.playlist.util;

import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class ThumbnailUtil {

	/**
	 * A null or empty URL clears the image instead of starting a request.
	 */
	public static void setThumbnailUrl(ImageLoader loader, NetworkImageView view, String thumbnailUrl) {
		if(TextUtils.isEmpty(thumbnailUrl)) {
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
