package com.intel.context.service;

import android.os.RemoteException;

/** 
 * Class for accessing a subscription in context entities.
 * 
 * <p>
 * 
 * An object of this class is unique and set up when an application or a service successfully connects.
 * It can be used to allow entities to register callback functions on the information base.
 * 
 */
public class Subscription {

	ISubscriptionBinder binder;
	/**
	 * Built once and reused, so every remote failure throws the same instance.
	 */
	CFException genericException;

	/**
	 * Constructor to set up base binder object to be used for communication between application or service subscriptions and the core component framework.
	 * 
	 * @param binderParam the base communication object which is used to share data between 
	 * the core component framework and event receivers.
	 * 
	 */
	public Subscription(ISubscriptionBinder binderParam){
		binder = binderParam;
		genericException = new CFException("There was a problem communicating with CAC", 
				CFException$Source.CFERROR_SRC_INTERFACE, CFException$ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * Subscribe to a service through the framework.
	 * 
	 * @param itemObserver the callback object for notifying the new data through the subscription.
	 * @param tuplet the tuple defining the details of the subscription.
	 * 
	 * @return the set of data related to the subscription.
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */
	public DataSetIdent addItemObserver(ItemObserver itemObserver,
			SubscriptionTuplet tuplet) throws CFException {
	
		if(itemObserver==null || tuplet==null)
			throw new IllegalArgumentException();
		
		// The tuplet's identifier is required as well; options may be null.
		if(tuplet.identifier==null)
			throw new IllegalArgumentException();
	
		ItemObserverWrapper addedObserver = new ItemObserverWrapper(itemObserver);
		DataSetIdent datasetIdentifier;
		CFExceptionContainer exception;
		try {
			exception = new CFExceptionContainer();
			datasetIdentifier = binder.addItemObserver(addedObserver, tuplet, exception);
	
			// The container is checked whatever the call returned, so an error there wins over a
			// returned identifier.
			if (!exception.isEmpty()) {
				throw exception.getE();
			}
		} catch (RemoteException e) {
			// Transport failures are reported as the shared interface/internal error.
			throw this.genericException;
		}	
	
		return datasetIdentifier;
	}

	/**
	 * Unsubscribe a callback object related to a subscription.
	 * 
	 * @param itemObserver the callback object related to the subscription to remove.
	 * @param datasetIdentifier the set of data related to the subscription to remove.
	 * 
	 * @return true if the subscription was correctly unregistered.
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */
	public boolean removeItemObserver(ItemObserver itemObserver, DataSetIdent datasetIdentifier)
			throws CFException {

		if(itemObserver==null || datasetIdentifier==null)
			throw new IllegalArgumentException();

		boolean observerWasRemoved;
		// A new wrapper is made for each call, just as addItemObserver does.
		ItemObserverWrapper observerToRemove = new ItemObserverWrapper(
				itemObserver);

		CFExceptionContainer exception;
		try {
			exception = new CFExceptionContainer();
			observerWasRemoved = binder.removeItemObserver(
					observerToRemove, datasetIdentifier, exception);
			// Any error in the container is thrown even if the call reported success.
			if(!exception.isEmpty()){
				throw exception.getE();
			}

		} catch (RemoteException e) {
			throw this.genericException;
		}

		return observerWasRemoved;

	}

	/**
	 * Unsubscribe all the subscriptions related to a callback object.
	 * 
	 * @param itemObserver the callback object related to the subscriptions to remove.
	 * 
	 * @return true if the subscriptions were correctly unregistered.
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */
	public boolean removeAllItemObservers(ItemObserver itemObserver) throws CFException {

		if(itemObserver==null)
			throw new IllegalArgumentException();


		boolean observersWereRemoved;
		ItemObserverWrapper observerToRemove = new ItemObserverWrapper(
				itemObserver);

		CFExceptionContainer exception;
		try {
			exception = new CFExceptionContainer();
			observersWereRemoved = binder.removeAllItemObservers(
					observerToRemove, exception);

			// Same rule here: a filled container always throws, whatever the result.
			if(!exception.isEmpty()){
				throw exception.getE();
			}
		} catch (RemoteException e) {
			throw this.genericException;
		}

		return observersWereRemoved;

	}

}
