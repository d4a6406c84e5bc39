package com.app.lifecycle;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Puts a banner into a container view and takes it out again.
 */
public interface BannerAttacher {

	void attachBanner(Activity hostActivity, ViewGroup viewToAttachTo);

	void detachBanner(Activity hostActivity, ViewGroup viewToAttachTo);
}
