/*
 * Default view-model creation extras: always the shared empty CreationExtras instance, whatever
 * factory is passed.
 */
package app.lifecycle;

import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.viewmodel.CreationExtras;

public abstract class ViewModelCreationExtrasKt {

    public static CreationExtras getDefaultViewModelCreationExtras(HasDefaultViewModelProviderFactory factory) {
        return CreationExtras.Empty.INSTANCE;
    }
}
