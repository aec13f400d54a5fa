/*
 * Empty abstract class extending TextSplitBase without adding any members.
 */
package app.text;

public abstract class TextSplitter extends TextSplitBase {
}
