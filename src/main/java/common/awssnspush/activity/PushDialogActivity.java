/*
 * Activity that exists only to host a PushDialogFragment. createIntent packs the title, body,
 * message ID, block-button flag and optional click intent into extras. onCreate unpacks them into
 * the fragment under the fragment's own argument keys, so the two key sets differ on purpose. The
 * fragment calls onDismiss back when it is dismissed, and that finishes this activity so no empty
 * screen stays behind.
 */
package common.awssnspush.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import common.awssnspush.dialog.PushDialogFragment;
import common.awssnspush.display.PushLog;

public class PushDialogActivity extends FragmentActivity implements
        PushDialogFragment.DismissListener {

    public static Intent createIntent(Context context, String title, String body,
            String messageId, boolean showBlockButton, Intent onClickIntent) {

        Intent i = new Intent(context, PushDialogActivity.class);
        // NEW_TASK lets a non-activity context, such as a service, start this activity. Combined
        // with MULTIPLE_TASK, each push opens its own task rather than bringing an existing one
        // forward.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        i.putExtra("title", title);
        i.putExtra("body", body);
        i.putExtra("message_id", messageId);
        i.putExtra("show_block_button", showBlockButton);
        // Left out when null, so getParcelable later returns null and the OK button launches
        // nothing.
        if (onClickIntent != null)
            i.putExtra("onClickIntent", onClickIntent);
        return i;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (e.g. rotated), the fragment manager has restored the dialog already.
        if (savedInstanceState != null) {
            return;
        }

        // The intent from createIntent always carries extras. An intent without extras would make
        // this null and fail on the next line.
        Bundle extras = getIntent().getExtras();
        PushDialogFragment f = PushDialogFragment.newInstance(extras.getString("title"),
                extras.getString("body"), extras.getString("message_id"),
                extras.getBoolean("show_block_button", false),
                (Intent) extras.getParcelable("onClickIntent"));
        PushLog.log("f=%s", f);
        // Showing with the "dialog" tag lets the fragment manager restore the dialog after
        // recreation, which the early return above relies on.
        f.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onDismiss() {
        finish();
    }
}
