/*
 * Broadcast receiver that ignores the delivered intent and, when constructed with a non-null
 * listener, calls its onComplete once for every broadcast it receives.
 */
package DorneRio.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PluginCompletionReceiver extends BroadcastReceiver
{
  final CompletionListener callback;

  PluginCompletionReceiver(final CompletionListener completionCallback)
  {
    super();

    callback = completionCallback;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent)
  {
    if (null != callback)
    {
      callback.onComplete();
    }
  }
}
