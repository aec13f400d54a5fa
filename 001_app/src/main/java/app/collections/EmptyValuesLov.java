package app.collections;

import app.data.ListOfValues;

/*
 * LOV with no values - to be used when should not have any real values 
 */
public final class EmptyValuesLov extends ListOfValues {

	@Override
	public Object parseValue(String rawValue) {
		// No values are ever offered, but parsing still expects decimal text and throws on
		// anything else.
		return Integer.valueOf(rawValue);
	}

	@Override
	public void loadValues() {
		// Do nothing - empty LOV
	}

	@Override
	public boolean shouldCacheValues() {
		// No caching
		return false;
	}

}
