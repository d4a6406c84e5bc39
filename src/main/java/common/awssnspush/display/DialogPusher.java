/*
 * Shows a push message as a dialog. It packs the title, body, message id, block-button flag and
 * tap intent into an intent for PushDialogActivity, then starts that activity.
 */
package common.awssnspush.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import common.awssnspush.activity.PushDialogActivity;

public class DialogPusher extends BasePushDisplay {

	public DialogPusher(Context context) {
		super(context);
	}
	public void showDialog(Bundle extras) {
		String body = extras.getString("body");
		CharSequence title = getTitle(extras);
		String messageId = extras.getString("message_id");
		// Only the exact string "true" turns the block button on. Any other value, or a missing
		// key, leaves it off.
		boolean showBlockButton = "true".equals(extras.getString("show_block_button"));
		Intent clickIntent = getClickIntent(extras);
		// getTitle may return null when no title extra is sent: the dialog then has no title.
		Intent dialogIntent = PushDialogActivity.createIntent(context, title == null ? null : title.toString(), body, messageId, 
				showBlockButton, clickIntent);
		context.startActivity(dialogIntent);
	}
}
