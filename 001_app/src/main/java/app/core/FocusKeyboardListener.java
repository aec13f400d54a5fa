/*
 * Shows the soft keyboard for a view when it gains focus and hides it from the view's window when
 * focus is lost; "input_method" is the input method manager's service name, and nothing happens if
 * that service is unavailable.
 */
package app.core;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FocusKeyboardListener implements View.OnFocusChangeListener
{
    @Override
    public void onFocusChange(View v, boolean focusedChild)
    {
        Context context = v.getContext();
        Context appContext = context.getApplicationContext();
        Object systemService = appContext.getSystemService("input_method");
        InputMethodManager keyboard = (InputMethodManager) systemService;

        if (keyboard != null)
        {
            if (focusedChild)
            {
                keyboard.showSoftInput(v, 0);
            }
            else
            {
                final int noFlags = 0;
                IBinder windowToken = v.getWindowToken();
                keyboard.hideSoftInputFromWindow(windowToken, noFlags);
            }
        }
    }
}
