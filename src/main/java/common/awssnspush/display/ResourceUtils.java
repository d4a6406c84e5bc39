/*
 * Looks up the host app's resources by name at runtime, so the code can use strings and dimensions
 * that the app may or may not define. getIdentifier returns 0 for an unknown name, and the helpers
 * turn that into null or 0 instead of throwing.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

	public static String getStringResource(Context context, String key) {
		String value = null;
		int resid = getResourceId(context, "string", key);
		if (resid > 0) {
			value = context.getString(resid);
		}
		return value;
	}

	public static int getResourceId(Context context, String type, String key) {
		return context.getResources().getIdentifier(key, type, context.getPackageName());
	}

	/**
	 * Searches the platform's android package rather than the app's.
	 */
	public static int getSystemResourceId(String type, String key) {
		return Resources.getSystem().getIdentifier(key, type, "android");
	}
	
	public static int getDimensionPixels(Context context, String key) {
		int resid = getResourceId(context, "dimen", key);
		// getIdentifier returns 0 when the name is missing.
		return resid != 0 ? context.getResources().getDimensionPixelSize(resid) : 0;
	}
}
