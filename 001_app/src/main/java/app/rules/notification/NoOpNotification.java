/*
 * Plugin with order 0 whose populateItems ignores its context and items and does nothing.
 */
package app.rules.notification;

import android.content.Context;

import java.util.ArrayList;

import app.core.Plugin;

public final class NoOpNotification extends Plugin {

    @Override
    public final int getOrder() {
        return 0;
    }

    @Override
    public final void populateItems(Context aContext, ArrayList aItems) {
    }
}
