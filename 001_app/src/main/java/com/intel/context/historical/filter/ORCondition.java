package com.intel.context.historical.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class describes a set of conditions which are logically ORed.
 * 
 */
public class ORCondition extends Condition
{
	/**
	 * Kept by reference from the list constructor and may be null there.
	 */
	private List<Expression> expressions;
	/**
	 * Optional; when null only the expressions are rendered.
	 */
	private ANDCondition andCondition;

	/**
	 * Creates an OR condition with an empty list of Expression objects.
	 */
	public ORCondition()
	{
		this.expressions = new ArrayList<Expression>();
	}

	/**
	 * Creates an OR condition that is based on the given Expression objects.
	 *
	 * @param expressions The Expression objects.
	 */
	public ORCondition(List<Expression> expressions)
	{
		this.expressions = expressions;
	}

	/**
	 * Adds an Expression object to the existing expressions.
	 *
	 * @param expression An Expression object.
	 */
	public void addExpression(Expression expression)
	{
		this.expressions.add(expression);
	}

	/**
	 * Sets the ANDCondition to the ORCondition.
	 *
	 * @param andCondition the ANDCondition.
	 */
	public void setANDCondition(ANDCondition andCondition)
	{
		this.andCondition = andCondition;
	}

	@Override
	public String toMongoDBFilter()
	{
		// Stays empty if any step throws, so a failure discards the partial result.
		String filter = "";
		try
		{

			JSONObject obj = null;

			// The AND condition's keys form the top-level object and $or is added beside them;
			// MongoDB combines top-level keys with AND. Any $or key already in that object is
			// replaced.
			if (andCondition != null)
				obj = new JSONObject(andCondition.toMongoDBFilter());
			else
				obj = new JSONObject();

			// A null list omits the $or key entirely.
			if (expressions != null)
			{
				JSONArray array = new JSONArray();
				for (int i = 0; i < expressions.size(); i++)
					array.put(i, new JSONObject(expressions.get(i).toMongoDBFilter()));
				obj.put("$or", array);
			}
			filter = obj.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return filter;
	}

	@Override
	public String toODataFilter()
	{
		StringBuilder filter = new StringBuilder();
		try
		{
			// Example: AND part X with expressions A and B gives "X or A or B".
			if (andCondition != null)
				filter.append(andCondition.toODataFilter()).append(expressions.isEmpty() ? "" : " or ");
			Iterator<Expression> itr = expressions.iterator();
			while (itr.hasNext())
			{
				filter.append(itr.next().toODataFilter());
				// The separator goes only between expressions, never after the last one.
				if (itr.hasNext())
					filter.append(" or ");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return filter.toString();
	}
}
