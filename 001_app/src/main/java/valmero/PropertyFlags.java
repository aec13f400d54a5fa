/*
 * Adds the isConst and isLateinit boolean queries to BaseDescriptor.
 */
package valmero;

public interface PropertyFlags extends BaseDescriptor {

	boolean isConst();

	boolean isLateinit();

}
