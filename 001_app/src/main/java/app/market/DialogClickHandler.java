/*
 * Handles a dialog button for a MarketRuleView; every mode first dismisses the dialog. Mode 1 and
 * the default path call the panel's shareOnTwitter and shareOnFacebook, while modes 0 and 2
 * register an ActivityResultHandler built from this listener with tag 3 or 4 and start
 * UserDetailsActivity with the request code that registration returns.
 */
package app.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import ixriNor.mainPackage.UserDetailsActivity;

import app.automation.ui.ActivityResultHandler;
import app.requests.ActivityResultHelper;

public final class DialogClickHandler implements DialogInterface.OnClickListener
{
    public final int __mode;
    public final MarketRuleView panel;

    public DialogClickHandler(MarketRuleView view, int mode)
    {
        this.__mode = mode;
        this.panel = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (this.__mode)
        {
            default:
                {
                    dialog.dismiss();
                    panel.shareOnFacebook();
                    return;
                }
            case 0:
                {
                    dialog.dismiss();

                    // Registration must come first, as its returned code is the request code
                    // passed to startActivityForResult.
                    int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 3));
                    // The panel's context must be an Activity, or the cast on the next line throws
                    // ClassCastException.
                    final Intent intent = new Intent(panel.getContext(), UserDetailsActivity.class);
                    ((Activity) panel.getContext()).startActivityForResult(intent, requestCode);
                    return;
                }
            case 1:
                {
                    dialog.dismiss();
                    panel.shareOnTwitter();
                    return;
                }
            case 2:
                {
                    dialog.dismiss();

                    int requestCode = ActivityResultHelper.addHandler(new ActivityResultHandler(this, 4));
                    final Intent intent = new Intent(panel.getContext(), UserDetailsActivity.class);
                    ((Activity) panel.getContext()).startActivityForResult(intent, requestCode);
                    return;
                }
        }
    }
}
