/*
 * Passes registration results on as app-local broadcasts. push.action.registration carries the GCM
 * token and SNS endpoint, and push.action.registrationError carries the error's toString text.
 * LocalBroadcastManager keeps these broadcasts inside the process, so receivers must register with
 * it and not with the Context.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.Intent;

import common.awssnspush.PushCallback;

public class RegistrationNotifier implements PushCallback {
	private Context context;
	public RegistrationNotifier(Context context) {
		this.context = context;
	}

	@Override
    public void onSuccess(String gcmToken, String snsEndpoint) {
        Intent intent = new Intent("push.action.registration");
        intent.putExtra("gcmToken", gcmToken);
        intent.putExtra("snsEndpoint", snsEndpoint);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
    public void onError(Exception error) {
        Intent intent = new Intent("push.action.registrationError");
        intent.putExtra("error", error.toString());
        android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
