/*
 * Combines PropertyFlags and Declaration without adding any members.
 */
package valmero;

import functions.Declaration;

public interface FieldDescriptor extends PropertyFlags, Declaration {

}
