/*
 * Base class for a single-choice dialog that lists the rows of a cursor supplied by the subclass,
 * with optional cancel and create buttons. onCreateDialog opens the cursor through openCursor when
 * none is open. The AlertDialog shows getCursorLabelColumn for each row, and every outcome reaches
 * onSelectItem as a row position, CANCELLED or CREATE. The fragment owns the cursor and closes it
 * in onDestroy.
 */
package app.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public abstract class AbsGenericSelectDialogFragment extends DialogFragment {
  public static final String ARG_DIALOG_TITLE = "dialogTitle";
  public static final String ARG_CANCEL_BUTTON_TITLE = "cancelButtonTitle";
  public static final String ARG_CREATE_BUTTON_TITLE = "createButtonTitle";

  public static final int CANCELLED = -1;
  /**
   * Both codes are negative, so they never collide with a row position, which starts at 0.
   */
  public static final int CREATE = -2;

  private static Bundle EmptyBundle = new Bundle();

  private Bundle getArgumentsBundle() {
    Bundle bundle = getArguments();
    return (bundle == null) ? EmptyBundle : bundle;
  }

  protected CharSequence getDialogTitle() {
    // Reads with getString, so the title arguments must be stored as String values.
    return getArgumentsBundle().getString(ARG_DIALOG_TITLE);
  }

  protected CharSequence getCancelButtonTitle() {
    return getArgumentsBundle().getString(ARG_CANCEL_BUTTON_TITLE);
  }

  protected CharSequence getCreateButtonTitle() {
    return getArgumentsBundle().getString(ARG_CREATE_BUTTON_TITLE);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    onSelectItem(CANCELLED);
  }

  private Cursor cursor;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Closes the cursor the dialog was bound to. getCursor returns null afterward.
    if(cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  private DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      onSelectItem(CANCELLED);
    }
  };

  private DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // which is the tapped row's position in the cursor. A subclass can move getCursor to that
      // position to read the chosen row.
      onSelectItem(which);
    }
  };

  private DialogInterface.OnClickListener createButtonClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      onSelectItem(CREATE);
    }
  };

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Reopening only when the cursor is missing or closed means a dialog recreated in the same
    // fragment reuses the open cursor instead of opening another.
    if(cursor == null || cursor.isClosed()) {
      cursor = openCursor();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(getDialogTitle())
        .setCursor(cursor, itemClickListener, getCursorLabelColumn());

    CharSequence negativeButtonTitle = getCancelButtonTitle();
    // A button is added only when it has a non-empty title. With no titles, the dialog offers just
    // the list and dismissal.
    if(!TextUtils.isEmpty(negativeButtonTitle)) {
      builder.setNegativeButton(negativeButtonTitle, cancelButtonClickListener);
    }

    CharSequence positiveButtonTitle = getCreateButtonTitle();
    if(!TextUtils.isEmpty(positiveButtonTitle)) {
      builder.setPositiveButton(positiveButtonTitle, createButtonClickListener);
    }
    return builder.create();
  }

  protected Cursor getCursor() {
    return cursor;
  }

  protected abstract String getCursorLabelColumn();

  protected abstract Cursor openCursor();

  protected abstract void onSelectItem(int position);
}
