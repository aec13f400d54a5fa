/*
 * Binder stub that forwards identifier notifications to an application IdentifierObserver.
 */
package com.intel.context.service;

class IdentifierObserverWrapper extends IIdentifierObserver$Stub {
	IdentifierObserver iobserver;

	IdentifierObserverWrapper(IdentifierObserver b) {
		iobserver = b;
	}

	@Override
	public void newIdentifierAvailable(IdentifierInfo identifierInfo) {
		iobserver.newIdentifierAvailable(identifierInfo);
	}

	@Override
	public void identifierNotAvailable(String identifierName) {
		iobserver.identifierNotAvailable(identifierName);
	}

	/**
	 * IdentifierQuery makes a new wrapper on each add and remove call, so two wrappers for one
	 * observer are different objects that report the same value here.
	 */
	@Override
	public int getHash() {
		return iobserver.hashCode();
	}
}
