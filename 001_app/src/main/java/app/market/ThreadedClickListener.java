/*
 * On any dialog button, starts a new thread running a BackgroundTask2 made from this listener,
 * whose panel and index fields carry the context off the UI thread.
 */
package app.market;

import app.tasks.BackgroundTask2;

import android.content.DialogInterface;

public final class ThreadedClickListener implements DialogInterface.OnClickListener
{
    public final MarketRuleView panel;
    public final int index;

    public ThreadedClickListener(MarketRuleView view, int index)
    {
        this.panel = view;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        (new Thread(new BackgroundTask2(this, 15))).start();
    }
}
