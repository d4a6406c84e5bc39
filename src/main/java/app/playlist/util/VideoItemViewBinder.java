/*
 * Collects display values for one video row through chained setters, then pushes them into any row
 * layout with bind. Setters store out-of-range numbers as null so bind can tell "unknown" apart
 * from a real value. bind looks up each child view by id and skips any the layout lacks, so one
 * binder serves layouts that hold different subsets of views.
 */
package app.playlist.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.playlist.text.DurationFormat;
import app.playlist.text.FileSizeFormat;
import app.playlist.widget.CustomNetworkImageView;

import com.app.core.resources.R;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import common.widget.ViewFinder;

public class VideoItemViewBinder {
	private String thumbnailUrl;
	private String title;
	private String authorName;
	private Long filesize;
	private Integer videoHeight;
	private Integer duration;
	private String extraInfo;

	private boolean playButtonHidden = false;
	private boolean menuButtonHidden = false;
	/**
	 * The reorder handle and checkbox start hidden, while the play and menu buttons start shown.
	 */
	private boolean reorderControlHidden = true;
	private boolean checkboxHidden = true;

	public VideoItemViewBinder thumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
		return this;
	}
	public VideoItemViewBinder title(String title) {
		this.title = title;
		return this;
	}
	public VideoItemViewBinder authorName(String authorName) {
		this.authorName = authorName;
		return this;
	}
	public VideoItemViewBinder filesize(long filesize) {
		// A negative size is stored as null. bind also treats 0 as unknown.
		this.filesize = (filesize >= 0 ? filesize : null);
		return this;
	}
	public VideoItemViewBinder videoDimension(int videoWidth, int videoHeight) {
		// Only the height is kept, and a height of 0 or less is stored as null.
		this.videoHeight = (videoHeight > 0 ? videoHeight : null);
		return this;
	}
	public VideoItemViewBinder duration(int duration) {
		this.duration = (duration >= 0 ? duration : null);
		return this;
	}
	public VideoItemViewBinder extraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}
	public VideoItemViewBinder playButtonHidden(boolean hidden) {
		this.playButtonHidden = hidden;
		return this;
	}
	public VideoItemViewBinder menuButtonHidden(boolean hidden) {
		this.menuButtonHidden = hidden;
		return this;
	}
	public VideoItemViewBinder reorderControlHidden(boolean hidden) {
		this.reorderControlHidden = hidden;
		return this;
	}
	public VideoItemViewBinder checkboxHidden(boolean hidden) {
		this.checkboxHidden = hidden;
		return this;
	}
	public void bind(View view, ImageLoader imageLoader) {
		NetworkImageView niv = (NetworkImageView) ViewFinder.find(view, R.id.image_thumbnail);
		if(niv != null) {
			ThumbnailUtil.setThumbnailUrl(imageLoader, niv, thumbnailUrl);
		}

		TextView textVideoTitle = (TextView) ViewFinder.find(view, R.id.text_video_title);
		if(textVideoTitle != null) {
			textVideoTitle.setText(title);
		}

		TextView textAuthorName = (TextView) ViewFinder.find(view, R.id.text_author_name);
		if(textAuthorName != null) {
			textAuthorName.setText(authorName);
		}

		TextView textCacheSize = (TextView) ViewFinder.find(view, R.id.text_cache_size);
		if(textCacheSize != null) {
			// extraInfo, when set, replaces the size text entirely. Otherwise the text is built
			// from size and height; a size of 0 with height 720 gives "?? MB (720p)".
			if(extraInfo != null) {
				textCacheSize.setText(extraInfo);
			} else {
				String sizeString = "?? MB";
				if(filesize != null && filesize > 0L) {
					sizeString = FileSizeFormat.format(filesize);
				}
				if(videoHeight != null) {
					sizeString = sizeString + " (" + videoHeight + "p)";
				}
				textCacheSize.setText(sizeString);
			}
		}

		TextView textDuration = (TextView) ViewFinder.find(view, R.id.text_duration);
		if(textDuration != null) {
			CharSequence durationText = null;
			if(duration != null) {
				durationText = DurationFormat.format(duration, null);
			}
			textDuration.setText(durationText);
			// INVISIBLE rather than GONE, so an item with no duration keeps the same layout as one
			// with a duration.
			textDuration.setVisibility(TextUtils.isEmpty(durationText) ? View.INVISIBLE : View.VISIBLE);

			if(niv instanceof CustomNetworkImageView) {
				((CustomNetworkImageView) niv).setTextView(textDuration);
			}
		}

		View menuButton = ViewFinder.find(view, R.id.button_menu);
		if(menuButton != null) {
			menuButton.setVisibility(menuButtonHidden ? View.GONE : View.VISIBLE);
		}

		View checkbox = ViewFinder.find(view, R.id.checkbox);
		if(checkbox != null) {
			checkbox.setVisibility(checkboxHidden ? View.GONE : View.VISIBLE);
		}

		View dragControl = ViewFinder.find(view, R.id.image_drag);
		if(dragControl != null) {
			dragControl.setVisibility(reorderControlHidden ? View.GONE : View.VISIBLE);
		}

		View playOnThumb = ViewFinder.find(view, R.id.play_on_thumb);
		if(playOnThumb != null) {
			// The play overlay uses INVISIBLE rather than GONE, unlike the menu button, checkbox
			// and drag handle.
			playOnThumb.setVisibility(playButtonHidden ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
