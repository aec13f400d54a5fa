/*
 * PropertyFlags subtype that is also Annotatable and returns a String from get().
 */
package valmero;

import functions.Annotatable;

public interface NamedDescriptor extends PropertyFlags, Annotatable {

	String get();

}
