/*
 * Subtype of FunctionDescriptor that declares no members of its own.
 */
package valmero;

public interface ExtendedFunctionDescriptor extends FunctionDescriptor {

}
