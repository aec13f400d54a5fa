/*
 * Declares two public static int arrays, one of eight values and one of a single value, with no
 * methods.
 */
package app.listeners;

public abstract class AttributeIds {
    public static final int[] attributeIds = {2130968796, 2130969060, 2130969230, 2130969239, 2130969288, 2130969289, 2130969290,
            2130969518};

    public static final int[] extraAttributeIds = {2130969010};
}
