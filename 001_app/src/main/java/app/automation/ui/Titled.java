/*
 * Lets a fragment supply its display title, given an int argument.
 */
package app.automation.ui;

public interface Titled {
	String getTitle(int any);
	
}
