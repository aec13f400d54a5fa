/*
 * Supplies a fling velocity from a ViewConfiguration, with the choice fixed at construction: kind
 * 0 gives the scaled maximum and any other kind gives the scaled minimum.
 */
package compat;

import android.view.ViewConfiguration;

import androidx.core.util.Supplier;

public final class ViewConfigurationSupplier implements Supplier {

    public final int kind;
    public final ViewConfiguration configuration;

    public ViewConfigurationSupplier(ViewConfiguration c, int n) {
        kind = n;
        configuration = c;
    }

    @Override
    public final Object get() {
        Object ret;
        switch (kind) {
            case 0: {
                // The int is boxed to an Integer to fit the Object that Supplier returns.
                ret = this.configuration.getScaledMaximumFlingVelocity();
                break;
            }
            default: {
                ret = this.configuration.getScaledMinimumFlingVelocity();
                break;
            }
        }
        return ret;
    }
}
