/*
 * Dialog click handler that maps the tapped row to a ResolveInfo and starts that activity through
 * IntentUtils with the stored arguments.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class ResolveClickListener implements DialogInterface.OnClickListener
{
    public final Context context;
    public final String[] args;
    public final String title;
    public final String message;
    public final ArrayList resolved;
    public final List items;

    public ResolveClickListener(Context context, String[] args, String title, String message, ArrayList resolved, List items)
    {
        this.context = context;
        this.args = args;
        this.title = title;
        this.message = message;
        this.resolved = resolved;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // which is the tapped row's index, so items must hold ResolveInfo objects in the dialog's
        // row order; any other type fails the cast.
        ResolveInfo resolveInfo = (ResolveInfo) this.items.get(which);
        IntentUtils.startResolvedActivity(this.context, this.args, this.title, this.message, this.resolved, resolveInfo);
    }

}
