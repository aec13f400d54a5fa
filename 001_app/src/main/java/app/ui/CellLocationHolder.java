/*
 * Contract for components that expose and accept a ConfigurableItem location.
 */
package app.ui;

import app.data.ConfigurableItem;

public interface CellLocationHolder {
	 ConfigurableItem getLocation();
	 void setLocation(final ConfigurableItem location);
}
