/*
 * Receives the id that an ActionClickListener was built with when it is clicked.
 */
package hint;

public interface HintCallback {
	void onItemClick(int id);
}
