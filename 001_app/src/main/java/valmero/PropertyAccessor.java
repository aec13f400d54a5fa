/*
 * Takes a receiver in get and getDelegate, and returns a GetterDescriptor from getGetter.
 */
package valmero;

import functions.Accessible;

public interface PropertyAccessor extends PropertyFlags, Accessible {

	Object get(Object receiver);

	Object getDelegate(Object receiver);

	GetterDescriptor getGetter();

}
