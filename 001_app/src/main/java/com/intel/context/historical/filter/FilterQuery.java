package com.intel.context.historical.filter;

/**
 * This class describes a filtering query. It has the filter criteria to be used in querying
 * historical context.
 * 
 * <p>
 * Example:
 * .contextType="location" AND location.provider IN ["gps"] AND location.coordinates.latitude EQ
 * ["45.12345"]
 * </p>
 * 
 */
public class FilterQuery
{
	/**
	 * Must be an Expression, ANDCondition or ORCondition, because both converters below dispatch
	 * on exactly these types.
	 */
	private Condition condition;

	/**
	 * Creates a filtering query that has a base condition.
	 *
	 * @param condition The condition that is used in the filtering query.
	 */
	public FilterQuery(Condition condition)
	{
		this.condition = condition;
	}

	/**
	 * Retrieves the condition that was set in the filtering query.
	 *
	 * @return the condition that was set in the filtering query.
	 */
	public Condition getCondition()
	{
		return condition;
	}

	/**
	 * Converts the filtering query to a MongoDB format string.
	 *
	 * @return A MongoDB formatted string of the filtering query.
	 */
	public String toMongoDBString()
	{
		// Anything that is not an Expression or ANDCondition is cast to ORCondition. Another
		// Condition subclass throws ClassCastException, and a null condition throws
		// NullPointerException.
		return (condition instanceof Expression) ? ((Expression) condition).toMongoDBFilter() :
				(condition instanceof ANDCondition) ? ((ANDCondition) condition).toMongoDBFilter() :
						((ORCondition) condition).toMongoDBFilter();
	}

	/**
	 * Converts the filtering query to an OData format string.
	 *
	 * @return An OData formatted string of the filtering query.
	 */
	public String toODataString()
	{
		// Same dispatch and the same failure cases as toMongoDBString.
		return (condition instanceof Expression) ? ((Expression) condition).toODataFilter() :
				(condition instanceof ANDCondition) ? ((ANDCondition) condition).toODataFilter() :
						((ORCondition) condition).toODataFilter();
	}
}
