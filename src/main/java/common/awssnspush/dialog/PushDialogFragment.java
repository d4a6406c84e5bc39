/*
 * Alert dialog that shows a push message's title and body. OK launches the optional click intent.
 * The second button is labelled Block or Cancel depending on a flag. All state lives in the
 * arguments bundle, so the framework can rebuild the fragment on recreation. The host learns of
 * dismissal through DismissListener, which is bound in onAttach. It is called from the Cancel
 * button, and from onDestroyView when teardown is not part of a configuration change.
 */
package common.awssnspush.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import common.awssnspush.display.PushLog;

public class PushDialogFragment extends DialogFragment {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Set in onAttach, which runs before onCreateDialog and onDestroyView, so it is non-null
     * wherever it is used.
     */
    private DismissListener dismissListener;

    /**
     * Argument keys here ("messageId", "showBlockButton") differ from the activity's extras keys.
     * Readers must use these ones.
     */
    public static PushDialogFragment newInstance(String title, String body, String messageId,
            boolean showBlockButton,
            Intent onClickIntent) {

        PushDialogFragment f = new PushDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putString("messageId", messageId);
        args.putBoolean("showBlockButton", showBlockButton);
        args.putParcelable("onClickIntent", onClickIntent);
        f.setArguments(args);
        return f;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor. Any state
     * passed by constructor arguments instead of setArguments would be lost.
     */
    public PushDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a DismissListener gets a no-op, so later calls need no null check.
        if (activity instanceof DismissListener) {
            dismissListener = (DismissListener) activity;
        } else {
            // fall back to a listener that ignores dismissal
            dismissListener = new DismissListener() {
                @Override
                public void onDismiss() {
                }
            };
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(args.getString("title"))
                .setMessage(args.getString("body"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Read from the arguments at click time. A null intent means OK only
                        // closes the dialog.
                        Intent onClickIntent = (Intent) args.getParcelable("onClickIntent");
                        if (onClickIntent != null) {
                            try {
                                // If no activity can handle the intent, the exception is caught
                                // and ignored, and the dialog still closes.
                                startActivity(onClickIntent);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Does nothing here. A back press still dismisses the fragment, and that is
                    // reported through onDestroyView.
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        // Flag defaults to false when absent. Block then closes the dialog with an empty handler,
        // while Cancel also notifies the listener directly.
        if (args.getBoolean("showBlockButton", false)) {
            builder.setNegativeButton("Block", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dismissListener.onDismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        PushLog.log("dialog=%s", dialog);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown; a recreation (e.g. rotation) keeps the host activity, which
        // shows the restored dialog again. With Cancel the listener fires twice.
        if (!getActivity().isChangingConfigurations()) {
            dismissListener.onDismiss();
        }
        super.onDestroyView();
    }

}
