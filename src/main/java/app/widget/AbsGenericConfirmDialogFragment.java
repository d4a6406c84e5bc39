/*
 * Base class for a confirm dialog whose title, message, button labels, touch-outside behavior and
 * an opaque caller bundle all come from the fragment arguments. onCreateDialog builds an
 * AlertDialog from those arguments. Every button press or cancel is reduced to an onFinish call
 * carrying CANCELLED, NEUTRAL or CONFIRMED. The arguments can be built with
 * newBundleForFragmentArguments, and getCallerInfo hands the caller's bundle back so onFinish can
 * act on it.
 */
package app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public abstract class AbsGenericConfirmDialogFragment extends DialogFragment {
  public static final String ARG_DIALOG_TITLE = "dialogTitle";
  public static final String ARG_DIALOG_MESSAGE = "dialogMessage";
  public static final String ARG_CANCEL_BUTTON_TITLE = "cancelButtonTitle";
  public static final String ARG_CONFIRM_BUTTON_TITLE = "confirmButtonTitle";
  public static final String ARG_NEUTRAL_BUTTON_TITLE = "neutralButtonTitle";
  public static final String ARG_CANCELLED_ON_TOUCH_OUTSIDE = "cancelledOnTouchOutside";
  public static final String ARG_CALLER_INFO_BUNDLE = "callerInfoBundlec";
  
  public static final int CANCELLED = -1;
  public static final int NEUTRAL = 0;
  public static final int CONFIRMED = 1;

  /**
   * Shared fallback used when no arguments were set, so the getters return null or their defaults
   * instead of throwing. Nothing here writes to it.
   */
  private static Bundle EmptyBundle = new Bundle();

  private Bundle getArgumentsBundle() {
    Bundle bundle = getArguments();
    return (bundle == null) ? EmptyBundle : bundle;
  }
  
  protected CharSequence getDialogTitle() {
    return getArgumentsBundle().getCharSequence(ARG_DIALOG_TITLE);
  }

  protected CharSequence getDialogMessage() {
    return getArgumentsBundle().getCharSequence(ARG_DIALOG_MESSAGE);
  }

  protected CharSequence getCancelButtonTitle() {
    return getArgumentsBundle().getCharSequence(ARG_CANCEL_BUTTON_TITLE);
  }

  protected CharSequence getConfirmButtonTitle() {
    return getArgumentsBundle().getCharSequence(ARG_CONFIRM_BUTTON_TITLE);
  }
  
  protected CharSequence getNeutralButtonTitle() {
    return getArgumentsBundle().getCharSequence(ARG_NEUTRAL_BUTTON_TITLE);
  }
  
  protected boolean isCancelledOnTouchOutside() {
    // Defaults to true when the argument is absent, as it is in bundles from
    // newBundleForFragmentArguments.
    return getArgumentsBundle().getBoolean(ARG_CANCELLED_ON_TOUCH_OUTSIDE, true);
  }

  /**
   * Sets no neutral title and no touch-outside flag. The resulting dialog has two buttons and
   * cancels on an outside touch unless the caller adds those keys.
   */
  public static Bundle newBundleForFragmentArguments(
      CharSequence dialogTitle, CharSequence dialogMessage, 
      CharSequence confirmButtonTitle, CharSequence cancelButtonTitle,
      Bundle callerInfo)
  {
    Bundle bundle = new Bundle();
    bundle.putCharSequence(ARG_DIALOG_TITLE, dialogTitle);
    bundle.putCharSequence(ARG_DIALOG_MESSAGE, dialogMessage);
    bundle.putCharSequence(ARG_CONFIRM_BUTTON_TITLE, confirmButtonTitle);
    bundle.putCharSequence(ARG_CANCEL_BUTTON_TITLE, cancelButtonTitle);
    bundle.putBundle(ARG_CALLER_INFO_BUNDLE, callerInfo);
    return bundle;
  }

  public Bundle getCallerInfo() {
    return getArgumentsBundle().getBundle(ARG_CALLER_INFO_BUNDLE);
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    // A back press or outside touch reports CANCELLED, the same value as the negative button, so
    // onFinish cannot tell them apart.
    onFinish(CANCELLED);
  }
  
  private DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if(which == DialogInterface.BUTTON_POSITIVE) {
        onFinish(CONFIRMED);
      } else if(which == DialogInterface.BUTTON_NEUTRAL) {
        onFinish(NEUTRAL);
      } else if(which == DialogInterface.BUTTON_NEGATIVE) {
        onFinish(CANCELLED);
      }
    }
  };

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(getDialogTitle())
        .setMessage(getDialogMessage())
        .setNegativeButton(getCancelButtonTitle(), buttonClickListener)
        .setPositiveButton(getConfirmButtonTitle(), buttonClickListener);
    
    CharSequence neutralButtonTitle = getNeutralButtonTitle();
    // TextUtils.isEmpty treats null as empty, so the neutral button appears only when a non-empty
    // title was supplied.
    if(!TextUtils.isEmpty(neutralButtonTitle)) {
      builder.setNeutralButton(neutralButtonTitle, buttonClickListener);
    }
    
    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(isCancelledOnTouchOutside());
    return dialog;
  }

  /**
   * Receives CANCELLED, NEUTRAL or CONFIRMED from the button listener or from onCancel.
   */
  protected abstract void onFinish(int which);
}
