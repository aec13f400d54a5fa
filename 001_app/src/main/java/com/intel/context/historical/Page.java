/*
 * Holds one page of historical context items as a JSON array and moves in place between pages:
 * next, previous and position fetch another page through Historical, then copy its paging state
 * and items into this object. jsonToObject must run first; it hands the "data" object to
 * PagedResponse for the paging fields and keeps that object's "items" array. position also needs
 * setOptions and setContext to have been called.
 */
package com.intel.context.historical;

import android.content.Context;

import com.intel.common.PagedResponse;
import com.intel.context.Historical;
import com.intel.context.exception.InvalidRangeParameter;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.util.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container for a series of historical context item elements.
 */
public final class Page extends PagedResponse implements RowIterator,
		JsonConvertible {

	private JSONArray items;
	private QueryOption options;
	private Context context;

	/**
	 * Builds a fresh list on each call by turning every stored JSON object into an Item through
	 * ItemHelper.
	 */
	public List<Item> getItems() throws JSONException {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < this.items.length(); i++) {
			items.add(ItemHelper.fromHistorical(this.items.getJSONObject(i)
					.toString()));
		}
		return items;
	}

	public void setOptions(QueryOption options) {
		this.options = options;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void jsonToObject(JSONObject jb) throws JSONException {
		JSONObject jo = jb.getJSONObject("data");
		super.jsonToObject(jo);
		this.items = jo.getJSONArray("items");

	}

	@Override
	public void next() throws InvalidRangeParameter {
		if (hasNext()) {
			Page iterator;
			try {
				new StringBuilder("nextLink ").append(this.nextLink);
				iterator = (Page) new Historical(context)
						.getItem(this.nextLink);
				new StringBuilder("iterator ").append(iterator.toString());
				// copyFrom leaves currentPage alone, so each move adjusts it afterwards; any
				// failure, including a failed cast, surfaces as InvalidRangeParameter with the
				// cause attached.
				copyFrom(iterator);
				this.currentPage = this.currentPage + 1;
			} catch (Exception e) {
				throw new InvalidRangeParameter("Error in next()", e);
			}
		} else {
			throw new InvalidRangeParameter("Invalid range parameter.");
		}

	}

	@Override
	public void previous() throws InvalidRangeParameter {
		if (hasPrevious()) {
			Page iterator;
			try {
				iterator = (Page) new Historical(context)
						.getItem(this.previousLink);
				copyFrom(iterator);
				this.currentPage = this.currentPage - 1;
			} catch (Exception e) {
				throw new InvalidRangeParameter("Error in previous()", e);
			}
		} else {
			throw new InvalidRangeParameter("Invalid range parameter.");
		}

	}

	@Override
	public void position(int pagePosition) throws InvalidRangeParameter {
		Page iterator;

		// The stored options object is changed in place by setOffset, so whoever else holds it
		// sees the new offset too.
		QueryOption opt = this.options;

		if (pagePosition == 0)
			throw new InvalidRangeParameter(
					"The page number must be greater than 0.");

		// Needs options from setOptions. The range check is made against the requested page.
		if (hasPage(pagePosition) && opt != null) {
			try {
				// Offset of the page's first item with pages counted from 1: page 3 at pageSize 10
				// gives 3 * 10 - 10 = 20.
				opt.setOffset(pagePosition * this.pageSize - this.pageSize);
				iterator = (Page) new Historical(this.context).getItem(opt,
						null);
				copyFrom(iterator);
				this.currentPage = pagePosition;
			} catch (Exception e) {
				throw new InvalidRangeParameter("Error in position()", e);
			}
		} else {
			throw new InvalidRangeParameter("Invalid range parameter.");
		}
	}

	// Take over the paging state and items of another page
	private void copyFrom(Page iterator) {
		// Copies every paging field except currentPage; the items array is shared with the fetched
		// page, not duplicated.
		this.totalCount = iterator.totalCount;
		this.totalPages = iterator.totalPages;
		this.pageSize = iterator.pageSize;
		this.nextLink = iterator.nextLink;
		this.previousLink = iterator.previousLink;
		this.items = iterator.items;
	}

}
