package app.core;

import java.util.ArrayList;

/**
 * Receives the plugin actions and triggers that the plugins reported.
 */
public interface PairsCallback 
{
	void onPluginsLoaded(final ArrayList actions, final ArrayList triggers);
}
