/*
 * Declares one method, execute, which takes no arguments and returns an Object.
 */
package app.task;

public interface Executable {

	Object execute();

}
