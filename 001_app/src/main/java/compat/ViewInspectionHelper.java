/*
 * Static helpers over the view inspector and a few newer window and accessibility APIs. Each map
 * method registers one named property with a PropertyMapper and returns the id the mapper assigns,
 * which the inspection companion later uses to read that property. Auto-size sizes go through
 * mapInt, the auto-size type through mapIntEnum, and tints and tint modes through mapObject.
 */
package compat;

import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.Map;
import java.util.function.IntFunction;

public abstract class ViewInspectionHelper {

    public static int mapAutoSizeMaxTextSize(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeMaxTextSize", attributeId);
    }

    public static int mapAutoSizeMinTextSize(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeMinTextSize", attributeId);
    }

    public static int mapAutoSizeStepGranularity(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapInt("autoSizeStepGranularity", attributeId);
    }

    public static int mapAutoSizeTextType(PropertyMapper propertyMapper, int attributeId, IntFunction intFunction) {
        // The IntFunction turns each stored int into the name the inspector shows for it.
        return propertyMapper.mapIntEnum("autoSizeTextType", attributeId, intFunction);
    }

    public static int mapBackgroundTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("backgroundTint", attributeId);
    }

    public static int mapBackgroundTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("backgroundTintMode", attributeId);
    }

    public static int mapDrawableTint(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("drawableTint", attributeId);
    }

    public static int mapDrawableTintMode(PropertyMapper propertyMapper, int attributeId) {
        return propertyMapper.mapObject("drawableTintMode", attributeId);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo createTouchDelegateInfo(Map delegates) {
        // Wraps a map from regions to views for accessibility touch delegation.
        return new AccessibilityNodeInfo.TouchDelegateInfo(delegates);
    }

    public static void disableStatusBarContrast(Window window) {
        // Stops the system from enforcing contrast behind the status bar, so the bar shows the
        // window's own color as set.
        window.setStatusBarContrastEnforced(false);
    }

    public static InspectionCompanion.UninitializedPropertyMapException createUninitializedException() {
        // The inspector throws this type when properties are read before they have been mapped.
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
