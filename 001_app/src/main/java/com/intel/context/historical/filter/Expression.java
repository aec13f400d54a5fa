package com.intel.context.historical.filter;

import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class describes an expression present in a filter.
 * 
 * <p>
 * Example: location.coordinates.latitude EQ ["45.12345"]
 * </p>
 * 
 */
public class Expression extends Condition
{
	/**
	 * This enum contains all the operators supported in the filtering queries for the time being.
	 */
	public enum Operator
	{
		/** All of the objects in the array. */
		ALL,
		/** Equal to. Should be a single object in the array. */
		EQUAL,
		/** Greater than. Should be a single object in the array. */
		GREATER,
		/** Less than. Should be a single object in the array. */
		LESS,
		/** Greater than or equal. Should be a single object in the array. */
		GREATER_EQUAL,
		/** Less than or equal. Should be a single object in the array. */
		LESS_EQUAL,
		/** Not equal to. Should be a single object in the array. */
		NOT_EQUAL,
		/** Any of the objects in the array. */
		IN,
		/** Not in the array. */
		NIN
	}

	/**
	 * Together these three fields form one clause, e.g. attribute "a.b", GREATER and [5] render as
	 * {"a.b":{"$gt":5}}.
	 */
	private String attribute;
	private Operator operator;
	/**
	 * Starts empty so addValue works without setValues; setValues replaces it with the caller's
	 * list instance rather than a copy.
	 */
	private List<Object> values = new ArrayList<Object>();

	/**
	 * Sets an expression for the specified attribute using the specified operator. The value is a string.
	 *
	 * @param attribute The attribute to be used in the expression.
	 * @param operator An operator to be used in the expression.
	 * @param value The value to be used in the expression.
	 */
	public void setAttrOperValue(String attribute, Operator operator, String value)
	{
		setAttribute(attribute);
		setOperator(operator);
		// The single-value overloads append, so calling one twice on the same object leaves two
		// values, and the expression then renders through the multi-value branch.
		addValue(value);
	}

	/**
	 * Sets an expression for the specified attribute using the specified operator. The value is an integer.
	 *
	 * @param attribute The attribute to be used in the expression.
	 * @param operator An operator to be used in the expression.
	 * @param value The value to be used in the expression.
	 */
	public void setAttrOperValue(String attribute, Operator operator, Integer value)
	{
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}

	/**
	 * Sets an expression for the specified attribute using the specified operator. The value is a double.
	 *
	 * @param attribute The attribute to be used in the expression.
	 * @param operator An operator to be used in the expression.
	 * @param value The value to be used in the expression.
	 */
	public void setAttrOperValue(String attribute, Operator operator, Double value)
	{
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}

	/**
	 * Sets an expression for the specified attribute using the specified operator. The value is a boolean.
	 *
	 * @param attribute The attribute to be used in the expression.
	 * @param operator An operator to be used in the expression.
	 * @param value The value to be used in the expression.
	 */
	public void setAttrOperValue(String attribute, Operator operator, Boolean value)
	{
		setAttribute(attribute);
		setOperator(operator);
		addValue(value);
	}

	/**
	 * Sets an expression for the specified attribute using the specified operator. The value is a list of
	 * objects.
	 *
	 * @param attribute The attribute to be used in the expression.
	 * @param operator An operator to be used in the expression.
	 * @param values The list of objects to be used in the expression.
	 */
	public void setAttrOperValue(String attribute, Operator operator, List<Object> values)
	{
		setAttribute(attribute);
		setOperator(operator);
		// This replaces the whole list instead of appending; the given list is kept, so later
		// changes to it alter the expression.
		setValues(values);
	}

	/**
	 * Adds an object value to the values list.
	 *
	 * @param value The object to be added to the list.
	 */
	public void addValue(Object value)
	{
		this.values.add(value);
	}

	/**
	 * Retrieves the attribute to be used in the expression.
	 *
	 * @return the attribute to be used in the expression.
	 */
	public String getAttribute()
	{
		return attribute;
	}

	/**
	 * Sets the attribute to be used in the expression.
	 *
	 * @param attribute The attribute to be used in the expression.
	 */
	public void setAttribute(String attribute)
	{
		this.attribute = attribute;
	}

	/**
	 * Retrieves the operator to be used in the expression.
	 *
	 * @return the operator to be used in the expression.
	 */
	public Operator getOperator()
	{
		return operator;
	}

	/**
	 * Sets the operator to be used in the expression.
	 *
	 * @param operator The operator to be used in the expression.
	 */
	public void setOperator(Operator operator)
	{
		this.operator = operator;
	}

	/**
	 * Retrieves the list of values to be used in the expression.
	 *
	 * @return the list of values to be used in the expression.
	 */
	public List<Object> getValues()
	{
		return values;
	}

	/**
	 * Sets the list of values to be used in the expression.
	 *
	 * @param values The list of values to be used in the expression.
	 */
	public void setValues(List<Object> values)
	{
		this.values = values;
	}

	@Override
	public String toMongoDBFilter()
	{
		JSONObject filter = new JSONObject();
		try
		{
			JSONObject expression = new JSONObject();
			// Exactly one value with a comparison operator selects the comparison branch, while ALL,
			// IN and NIN, or any other number of values, select the array branch. An operator
			// outside the chosen branch adds nothing, and the result is {}.
			if (values.size() == 1 && operator != Operator.ALL && operator != Operator.IN && operator != Operator.NIN)
			{
				switch (operator)
				{
				// MongoDB reads a bare value as equality, so EQUAL needs no operator object.
				case EQUAL:
					filter.put(attribute, values.get(0));
					break;
				case GREATER:
					expression.put("$gt", values.get(0));
					filter.put(attribute, expression);
					break;
				case LESS:
					expression.put("$lt", values.get(0));
					filter.put(attribute, expression);
					break;
				case GREATER_EQUAL:
					expression.put("$gte", values.get(0));
					filter.put(attribute, expression);
					break;
				case LESS_EQUAL:
					expression.put("$lte", values.get(0));
					filter.put(attribute, expression);
					break;
				case NOT_EQUAL:
					expression.put("$ne", values.get(0));
					filter.put(attribute, expression);
					break;
				default:
					break;
				}
			} else
			{
				// An empty values list also lands here and gives an empty array, e.g. IN with no
				// values yields {"attr":{"$in":[]}}.
				JSONArray array = new JSONArray();
				for (int i = 0; i < values.size(); i++)
					array.put(values.get(i));
				switch (operator)
				{
				case ALL:
					expression.put("$all", array);
					filter.put(attribute, expression);
					break;
				case IN:
					expression.put("$in", array);
					filter.put(attribute, expression);
					break;
				case NIN:
					expression.put("$nin", array);
					filter.put(attribute, expression);
					break;
				default:
					break;
				}
			}
		} catch (Exception e)
		{
			// On any exception the trace is printed and whatever was put so far is returned, at
			// least {}.
			e.printStackTrace();
		}
		return filter.toString();
	}

	@Override
	public String toODataFilter()
	{
		StringBuilder filter = new StringBuilder();
		try
		{
			// Only EQUAL, GREATER, LESS and NOT_EQUAL with exactly one value produce text; every
			// other case returns an empty string.
			if (values.size() == 1)
			{
				switch (operator)
				{
				// Each case emits "<attribute> <op> <value>", with both sides passed through
				// Utils.quoteValue.
				case EQUAL:
					filter.append(Utils.quoteValue((Object) attribute)).append(" eq ").append(Utils.quoteValue(values.get(0)));
					break;
				case GREATER:
					filter.append(Utils.quoteValue((Object) attribute)).append(" gt ").append(Utils.quoteValue(values.get(0)));
					break;
				case LESS:
					filter.append(Utils.quoteValue((Object) attribute)).append(" lt ").append(Utils.quoteValue(values.get(0)));
					break;
				case NOT_EQUAL:
					filter.append(Utils.quoteValue((Object) attribute)).append(" ne ").append(Utils.quoteValue(values.get(0)));
					break;
				default:
					break;
				}
			}
		} catch (Exception e)
		{
			// The string built so far is returned after an exception, possibly empty.
			e.printStackTrace();
		}
		return filter.toString();
	}
}
