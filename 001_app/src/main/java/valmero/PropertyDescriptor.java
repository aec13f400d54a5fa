/*
 * Extends PropertyAccessor with getSetter, which returns a SetterDescriptor.
 */
package valmero;

public interface PropertyDescriptor extends PropertyAccessor, PropertyFlags {

	SetterDescriptor getSetter();

}
