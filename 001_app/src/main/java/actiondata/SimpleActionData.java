/*
 * Declares a final subclass of BaseActionData that adds no members of its own.
 */
package actiondata;

public final class SimpleActionData extends BaseActionData {
}
