/*
 * Reads and writes context items through the SensingUtils instance for this Context. Each
 * StorageException is rethrown as a ContextException that keeps only the message.
 */
package com.intel.context;

import android.content.Context;

import com.intel.context.local.query.HistoricalQuery;
import com.intel.context.store.error.StorageException;
import com.intel.context.exception.ContextException;
import com.intel.context.historical.Page;
import com.intel.context.historical.QueryOption;
import com.intel.context.item.Item;
import com.intel.util.SensingUtils;

import java.util.List;

/**
 * Queries and stores context items.
 */
public class Historical {

	private Context context;

	/**
	 * The constructor.
	 * @param context the context where this class is instantiated.
	 */
	public Historical(Context context) {
		this.context = context;
	}

	public final Page getItem(QueryOption queryOption) throws ContextException {
		return this.getItem(queryOption, null);
	}

	public final Page getItem(String itemId) throws ContextException {
		return this.getItem(null, itemId);
	}

	/**
	 * Either argument may be null; the single-argument overloads pass null for the other one. Both
	 * are copied into a HistoricalQuery before the store is queried.
	 */
	public final Page getItem(QueryOption queryOption, String itemId) throws ContextException {
		HistoricalQuery historicalQuery = new HistoricalQuery();
		historicalQuery.setOption(queryOption);
		historicalQuery.setId(itemId);

		try {
			return SensingUtils.getInstance(this.context).queryItems(historicalQuery);
		} catch (StorageException e) {
			throw new ContextException(e.getMessage());
		}
	}

	/**
	 * A null list is rejected with NullPointerException before storage is touched; an empty list
	 * is passed through to setItems.
	 */
	public final void setItem(List<Item> items) throws ContextException {
		if (items == null) {
			throw new NullPointerException("items parameter cannot be null");
		}

		try {
			SensingUtils.getInstance(this.context).setItems(items);
		} catch (StorageException e) {
			throw new ContextException(e.getMessage()); 
		}
	}

}
