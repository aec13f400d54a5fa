package app.automation.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that cancels or dismisses the dialog depending on the mode it was created with
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int mode;

    public DialogDismissListener(int mode) {
        this.mode = mode;
    }

    private final void noOpMode3(DialogInterface dialog, int which) { }
    private final void noOpMode4(DialogInterface dialog, int which) { }
    private final void noOpMode7(DialogInterface dialog, int which) { }
    private final void noOpMode8(DialogInterface dialog, int which) { }
    private final void noOpMode11(DialogInterface dialog, int which) { }
    private final void noOpMode13(DialogInterface dialog, int which) { }
    private final void noOpMode14(DialogInterface dialog, int which) { }
    private final void noOpMode15(DialogInterface dialog, int which) { }
    private final void noOpMode16(DialogInterface dialog, int which) { }
    private final void noOpMode17(DialogInterface dialog, int which) { }
    private final void noOpDefault(DialogInterface dialog, int which) { }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Modes 18, 12, 10, 9 and 6 dismiss the dialog. Modes 19, 5, 2, 1 and 0 cancel it.
        switch (mode) {
            case 19:
                dialog.cancel();
                break;

            case 18:
                // This falls through to the break below, like the other listed modes. Modes 13 to
                // 17 and every unlisted mode do nothing.
                dialog.dismiss();
            case 17:
            case 16:
            case 15:
            case 14:
            case 13:
                break;

            case 12:
                dialog.dismiss();
            case 11:
                break;

            case 10:
                dialog.dismiss();
                break;

            case 9:
                dialog.dismiss();
            case 8:
            case 7:
                break;

            case 6:
                dialog.dismiss();
                break;

            case 5:
                // This falls through, so mode 5 cancels while modes 3 and 4 do nothing.
                dialog.cancel();
            case 4:
            case 3:
                break;

            case 2:
                dialog.cancel();
                break;

            case 1:
                dialog.cancel();
                break;

            case 0:
                dialog.cancel();
                break;
        }
    }
}
