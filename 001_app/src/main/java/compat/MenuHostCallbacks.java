/*
 * Static prepare and close hooks for a MenuProvider; both leave the menu unchanged.
 */
package compat;

import android.view.Menu;

import androidx.core.view.MenuProvider;

public abstract class MenuHostCallbacks {

    public static void prepareMenu(MenuProvider menuProvider, Menu menu) {

    }

    public static void closeMenu(MenuProvider menuProvider, Menu menu) {

    }
}
