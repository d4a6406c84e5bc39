/*
 * Supplies download configuration: history size, media handler, user agent and notification
 * choice.
 */
package com.download;

import com.common.media.MediaHandler;

public interface DownloadSettings {
	int getHistoryCapacity();
	MediaHandler getMediaHandler();
	String getUserAgent();
	boolean postsDownloadDidFinishNotification();
}
