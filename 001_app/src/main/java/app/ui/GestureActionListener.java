/*
 * Handles clicks on a WearGestureView's controls, branching on an action code fixed at
 * construction. Code 0 asks for confirmation before deleting the gesture selected in the spinner.
 * Codes 1 and 2 fill or clear the name field and show the progress view. Any other code sends the
 * typed name to the wearable gesture-record path, registers the editor's disconnect receiver for
 * the record-ended broadcast, and posts a VisibilityUpdate to the UI thread.
 */
package app.ui;

import DorneRio.mainPackage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.view.View;

import app.automation.ui.DialogDismissListener;
import app.core.AppHelpers;
import app.core.AppUtils;
import app.core.DialogClickHandler;
import app.core.WearServices;

public final class GestureActionListener implements View.OnClickListener {
    /**
     * Code 0 opens the delete dialog, 1 reuses the selected gesture's name, 2 starts from an empty
     * name, and any other value records under the typed name.
     */
    public final int actionType;
    public final WearGestureView editor;

    public GestureActionListener (final WearGestureView editor, final int actionType) {
        this.actionType = actionType;
        this.editor = editor;
    }
    @Override
    public void onClick(View view) {
        final WearGestureView editor = this.editor;
        switch (actionType) {
            case 0:
                final String gestureName = (String) editor.descriptionSpinner.getSelectedItem();
                // The selected gesture name is inserted into the dialog message's format string.
                final String dialogMessage = editor.getContext().getString(R.string.delete_gesture_dialog_message, gestureName);
                (new AlertDialog.Builder(editor.getContext()))
                        .setTitle (R.string.delete_gesture_dialog_title)
                        .setMessage (dialogMessage)
                        .setPositiveButton (android.R.string.yes, new DialogClickHandler(this, gestureName, 3))
                        .setNegativeButton (android.R.string.no, new DialogDismissListener(20))
                        .create ()
                        .show ();
                break;
            case 1:
                final String selectedName = (String) editor.descriptionSpinner.getSelectedItem();
                editor.nameEdit.setText (selectedName);
                // The field is locked, so the selected gesture keeps its existing name.
                editor.nameEdit.setEnabled (false);
                editor.setProgressVisibility (View.VISIBLE);
                break;
            case 2:
                // The field is cleared, focused and enabled so a new name can be typed.
                editor.nameEdit.setText ("");
                editor.nameEdit.requestFocus ();
                editor.nameEdit.setEnabled (true);
                editor.setProgressVisibility (View.VISIBLE);
                break;
            default:
                final String typedName = editor.nameEdit.getText ().toString ();
                // A name made only of spaces trims to length 0. It shows the validation error, and
                // nothing is sent or registered.
                if (typedName.trim ().length () > 0) {
                    WearServices.sendMessageInBackground (editor.getContext (), typedName, "DorneRio/wearable/gestures/record");
                    // The receiver is registered after the message is queued. The cast that
                    // follows requires the editor's context to be an Activity.
                    AppUtils.registerReceiverCompat (editor.getContext (), editor.disconnectReceiver, new IntentFilter ("com.lorlara.dornerio.wearable.ACTION_GESTURE_RECORD_ENDED"));
                    ((Activity) editor.getContext ()).runOnUiThread (new VisibilityUpdate (editor, 0, 0));
                } else {
                    AppHelpers.showErrorFromResource (editor.getContext (), R.string.validation_error_gesture_name_cant_be_empty);
                }
                break;
        }

    }
}
