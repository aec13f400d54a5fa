/*
 * Declares four boolean modifier queries and redeclares isSuspend from a supertype.
 */
package valmero;

public interface FunctionDescriptor extends BaseDescriptor, app.version2.MetadataOwner {

	boolean isExternal();

	boolean isInfix();

	boolean isInline();

	boolean isOperator();

	@Override
    boolean isSuspend();

}
