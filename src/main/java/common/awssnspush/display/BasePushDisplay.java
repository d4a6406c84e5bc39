/*
 * Helpers shared by the push display classes. They choose a title and build the intent that fires
 * when the user taps a pushed message, reading both from the message extras.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public abstract class BasePushDisplay {
	protected Context context;
	public BasePushDisplay(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Returns the app's label only when display_app_name_flag is exactly "1". Otherwise it returns
	 * the title extra, which is null when that extra is absent.
	 */
	protected CharSequence getTitle(Bundle extras) {
		CharSequence title;
		if ("1".equals(extras.getString("display_app_name_flag"))) {
			int res = context.getApplicationInfo().labelRes;
			title = context.getText(res);
		} else {
			title = extras.getString("title");
		}
		return title;
	}

	/**
	 * A non-empty link_url becomes a VIEW intent on that URI. Otherwise the package's launch
	 * intent is used, and that can be null if the package has none.
	 */
	protected Intent getClickIntent(Bundle extras) {
		String linkUri = extras.getString("link_url");
		Intent clickIntent;
		if (!TextUtils.isEmpty(linkUri)) {
			clickIntent = new Intent(Intent.ACTION_VIEW);
			clickIntent.setData(Uri.parse(linkUri));
		} else {
			//just launch the app
			clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		return clickIntent;
	}
}
