/*
 * Empty abstract class that adds no members to its superclass.
 */
package app.text;

public abstract class TextSplitBase extends kotlin.text.a_2 {
}
