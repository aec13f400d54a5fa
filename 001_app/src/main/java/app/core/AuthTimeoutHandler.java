/*
 * Handles a message sent when authentication fails: it logs the message's what code and, if a
 * listener is set, reports an error for the stored email with no exception.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

public final class AuthTimeoutHandler implements Handler.Callback
{
	public final MessageLogger listener;
	public final String email;

	public AuthTimeoutHandler(final MessageLogger listener, final String email)
	{
		this.listener = listener;
		this.email = email;
	}
	
	@Override
	public final boolean handleMessage(Message msg) 
    {
		AppLog.info("Error while authenticating: " + msg.what);
		
    	final MessageLogger listener = this.listener;
    	if (listener != null)
    	{
    		listener.logError(this.email, null);
    	}

		// Returning false lets the Handler go on to run its own handleMessage.
		return false;
    }
}
