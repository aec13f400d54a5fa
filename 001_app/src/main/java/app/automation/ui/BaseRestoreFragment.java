package app.automation.ui;

import androidx.fragment.app.Fragment;

/**
 * Base fragment that can be asked to reload its content
 */
public abstract class BaseRestoreFragment extends Fragment {
    /**
     * Reloads the fragment's content
     */
    public abstract void reload();
}
