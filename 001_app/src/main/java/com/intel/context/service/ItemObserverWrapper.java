/*
 * Binder stub that forwards item and subscription status callbacks to an application ItemObserver;
 * getHash reports the wrapped observer's hashCode, not the wrapper's.
 */
package com.intel.context.service;

class ItemObserverWrapper extends IItemObserver$Stub {
	ItemObserver iobserver;

	public ItemObserverWrapper(ItemObserver iobserver) {
		this.iobserver = iobserver;
	}

	@Override
	public void itemReceived(Item item) {
		iobserver.itemReceived(item);
	}

	@Override
	public int getHash() {
		return iobserver.hashCode();
	}

	@Override
	public void subscriptionStatus(DataSetIdent dataSet, CFSubscriptionState state) {
		iobserver.subscriptionStatus(dataSet, state);
	}
}
