package com.intel.context.service;

/**
 * Item observers are notified of received items and of the subscription
 * status of data sets.
 */
public interface ItemObserver {
	/**
	 * Notifies the {@link ItemObserver} when an item is available.
	 * 
	 * @param item
	 *            The {@link Item} that was received.
	 * @return void
	 * */
	public void itemReceived(Item item);

	/**
	 * Notifies the {@link ItemObserver} about the status of the specified data
	 * set.
	 * 
	 * @param dataSet
	 *            Provides the data set about which the status is being
	 *            communicated.
	 * @param state
	 *            Specifies the {@link CFSubscriptionState state} of the data
	 *            set.
	 * @return void
	 * */
	public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState state);
}
