package com.intel.context.item.itemcreator;

import com.google.gson.Gson;
import com.intel.context.item.GlyphItem;
import com.intel.context.item.Item;
import com.intel.context.item.glyph.GlyphType;

import java.util.TreeMap;

/**
 * GlyphCreator Class to create GlyphItem instances from JSON strings.
 *
 */
public class GlyphCreator implements IItemCreator {

	/**
	 * Seventeen labels: None, the digits zero to nine and the letters A to F. Each is matched as
	 * an exact, case-sensitive string.
	 */
	private static TreeMap<String, GlyphType> sMap = new TreeMap<String, GlyphType>();
	static {
		sMap.put("None", GlyphType.NONE);
		sMap.put("NumberOne", GlyphType.NUMBER_ONE);
		sMap.put("NumberTwo", GlyphType.NUMBER_TWO);
		sMap.put("NumberThree", GlyphType.NUMBER_THREE);
		sMap.put("NumberFour",	GlyphType.NUMBER_FOUR);
		sMap.put("NumberFive", GlyphType.NUMBER_FIVE);
		sMap.put("NumberSix", GlyphType.NUMBER_SIX);
		sMap.put("NumberSeven", GlyphType.NUMBER_SEVEN);
		sMap.put("NumberEight", GlyphType.NUMBER_EIGHT);
		sMap.put("NumberNine", GlyphType.NUMBER_NINE);
		sMap.put("NumberZero", GlyphType.NUMBER_ZERO);
		sMap.put("LetterA", GlyphType.LETTER_A);
		sMap.put("LetterB", GlyphType.LETTER_B);
		sMap.put("LetterC", GlyphType.LETTER_C);
		sMap.put("LetterD", GlyphType.LETTER_D);
		sMap.put("LetterE", GlyphType.LETTER_E);
		sMap.put("LetterF", GlyphType.LETTER_F);
	}

	/**
	 * Method to return an GlyphItem instance from an internal data JSON string.
	 * @param jsonstring The JSON representation needed to create a GlyphItem instance.
	 * @return GlyphItem instance.
	 */
	@Override
	public GlyphItem create(String jsonstring) {
		InternalItem intItem = new Gson().fromJson(jsonstring, InternalItem.class);
		// A label outside the table, such as lowercase "lettera", gives a null GlyphType.
		GlyphType intGlyphType = sMap.get(intItem.value);
		return new GlyphItem(intGlyphType);
	}

	/**
	 * Method formats data to create GlyphItem data
	 * This method is not implemented. Use create(String) instead.
	 * @param jsonstring The JSON representation needed to create a GlyphItem instance.
	 * @param isItemAggregated Flag indicating if data is to be aggregated.
	 * @return Null as this method is not implemented.
	 */
	@Override
	public Item create(String jsonstring, boolean isItemAggregated) {
		// This overload always returns null. Glyph items come only from create(String).
		return null;
	}

	static class InternalItem
	{
		String value;
	}
}
