/*
 * Combines AccessorDescriptor with Declaration without adding any members.
 */
package valmero;

import functions.Declaration;

public interface SetterDescriptor extends AccessorDescriptor, Declaration {

}
