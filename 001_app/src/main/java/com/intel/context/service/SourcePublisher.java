package com.intel.context.service;

import android.os.RemoteException;

/** 
 * Class for publishing data into the context framework.
 * 
 * <p>
 * 
 * An object of this class is a wrapper for accessing the context framework from the data sources layer.
 * 
 */
public class SourcePublisher {

	private ISourcePublisherBinder binder;

	SourcePublisher(ISourcePublisherBinder sourcePublisherBinder) {
		this.binder = sourcePublisherBinder;
	}

	/**
	 * Publish a context data update.
	 * 
	 * <p>
	 * This method is used by a data producer to publish data.
	 * The framework is notified about this publication. 
	 * If the provided item respects the policies of the framework it is notified to the observers.
	 * 
	 * @param tupletIdentifier the identifier of the subscription.
	 * @param updatedItem the item to be published.
	 * 
	 */ 
	public void publishContextUpdate(DataSetIdent tupletIdentifier,
			Item updatedItem) {

		// Nulls are rejected before the remote call.
		if(tupletIdentifier==null || updatedItem==null)
			throw new IllegalArgumentException();

		try {
			// A remote failure is dropped, so the caller cannot tell whether the update reached
			// the framework.
			binder.PublishContextUpdate(tupletIdentifier, updatedItem);
		} catch (RemoteException e) {
			// ignore
		}

	}

}
