/*
 * Descriptor subtype that declares no members of its own.
 */
package valmero;

public interface ValueDescriptor extends Descriptor {

}
