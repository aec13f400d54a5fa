/*
 * Keeps two fixed lookup tables from ContextType to the creator that turns a JSON string into a
 * context item: one is used when isInService is true, the other otherwise. Both tables are filled
 * once in the static initializer when the class loads, so every caller gets the same shared
 * creator instances. getItemCreator picks a table by the flag and returns the entry for the given
 * type. A type that was never registered gives null, and callers must handle that before calling
 * create.
 */
package com.intel.context.item.itemcreator;

import com.intel.context.item.ContextType;
import com.intel.context.item.itemcreator.ish.ActivityRecognitionISHCreator;
import com.intel.context.item.itemcreator.ish.AudioISHCreator;
import com.intel.context.item.itemcreator.ish.DevicePositionISHCreator;
import com.intel.context.item.itemcreator.ish.EarTouchISHCreator;
import com.intel.context.item.itemcreator.ish.FlickISHCreator;
import com.intel.context.item.itemcreator.ish.GlyphISHCreator;
import com.intel.context.item.itemcreator.ish.InstantActivityISHCreator;
import com.intel.context.item.itemcreator.ish.LiftISHCreator;
import com.intel.context.item.itemcreator.ish.PanZoomTiltISHCreator;
import com.intel.context.item.itemcreator.ish.PedometerISHCreator;
import com.intel.context.item.itemcreator.ish.TappingISHCreator;
import com.intel.context.item.itemcreator.ish.TerminalContextISHCreator;
import com.intel.context.item.itemcreator.ish.UDGISHCreator;

import java.util.HashMap;

public class ItemCreatorFactory
{
    /**
     * Creators used when isInService is false; getItemCreator only reads this map after the static
     * block fills it.
     */
    private static HashMap<ContextType, IItemCreator> itemCreatorMap = new HashMap<ContextType, IItemCreator>();

    /**
     * Creators used when isInService is true, keyed by the same fourteen types as itemCreatorMap.
     */
    private static HashMap<ContextType, IItemCreator> itemISHCreatorMap = new HashMap<ContextType, IItemCreator>();

    /**
     * Both maps must be fully populated here, before any lookup, because nothing else adds entries
     * later.
     */
    static
    {
        itemCreatorMap.put(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionCreator());
        itemCreatorMap.put(ContextType.AUDIO, new AudioCreator());
        itemCreatorMap.put(ContextType.DEVICE_POSITION, new DevicePositionCreator());
        itemCreatorMap.put(ContextType.GESTURE_EAR_TOUCH, new EarTouchCreator());
        itemCreatorMap.put(ContextType.GESTURE_FLICK,new FlickCreator());
        itemCreatorMap.put(ContextType.GLYPH, new GlyphCreator());
        itemCreatorMap.put(ContextType.INSTANT_ACTIVITY, new InstantActivityCreator());
        itemCreatorMap.put(ContextType.LIFT, new LiftCreator());
        itemCreatorMap.put(ContextType.PANZOOMTILT, new PanZoomTiltCreator());
        itemCreatorMap.put(ContextType.PEDOMETER, new PedometerCreator());
        itemCreatorMap.put(ContextType.SHAKING, new ShakingCreator());
        itemCreatorMap.put(ContextType.TAPPING, new TappingCreator());
        itemCreatorMap.put(ContextType.TERMINAL_CONTEXT, new TerminalContextCreator());
        itemCreatorMap.put(ContextType.USER_DEFINED_GESTURE, new UDGCreator());
        itemISHCreatorMap.put(ContextType.ACTIVITY_RECOGNITION, new ActivityRecognitionISHCreator());
        itemISHCreatorMap.put(ContextType.AUDIO, new AudioISHCreator());
        itemISHCreatorMap.put(ContextType.DEVICE_POSITION, new DevicePositionISHCreator());
        itemISHCreatorMap.put(ContextType.GESTURE_EAR_TOUCH, new EarTouchISHCreator());
        itemISHCreatorMap.put(ContextType.GESTURE_FLICK,new FlickISHCreator());
        itemISHCreatorMap.put(ContextType.GLYPH, new GlyphISHCreator());
        itemISHCreatorMap.put(ContextType.INSTANT_ACTIVITY, new InstantActivityISHCreator());
        itemISHCreatorMap.put(ContextType.LIFT, new LiftISHCreator());
        itemISHCreatorMap.put(ContextType.PANZOOMTILT, new PanZoomTiltISHCreator());
        itemISHCreatorMap.put(ContextType.PEDOMETER, new PedometerISHCreator());
        // SHAKING is the one type that maps to the same ShakingCreator class in both tables, so
        // its output does not depend on the flag.
        itemISHCreatorMap.put(ContextType.SHAKING, new ShakingCreator());
        itemISHCreatorMap.put(ContextType.TAPPING, new TappingISHCreator());
        itemISHCreatorMap.put(ContextType.TERMINAL_CONTEXT, new TerminalContextISHCreator());
        itemISHCreatorMap.put(ContextType.USER_DEFINED_GESTURE, new UDGISHCreator());

    }

    /**
     * The lookup never falls back to the other table, so a type present in only one map gives null
     * for the other flag value.
     */
    public static IItemCreator getItemCreator(ContextType clazz, boolean isInService)
    {
        if (isInService)
            return itemISHCreatorMap.get(clazz);
        else
            return itemCreatorMap.get(clazz);
    }
}
