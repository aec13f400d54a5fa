/*
 * Joins ExtendedFunctionDescriptor with Accessible and declares nothing further.
 */
package valmero;

import functions.Accessible;

public interface GetterDescriptor extends ExtendedFunctionDescriptor, Accessible {

}
