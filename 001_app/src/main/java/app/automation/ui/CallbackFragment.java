/*
 * Base fragment that only lets itself attach to a context implementing ActivityCallbacks;
 * getContentView returns null unless a subclass overrides it.
 */
package app.automation.ui;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class CallbackFragment extends Fragment {
    public View getContentView(){return null;}

    @Override
    public final void onAttach(Context context) {
        // onAttach is final, so subclasses cannot skip this check, and attaching to any other
        // context throws ClassCastException after the superclass call.
        super.onAttach(context);
        if (!(context instanceof ActivityCallbacks)) {
            throw new ClassCastException("Attached context must implement MainActivityCallback");
        }
    }

}
