package com.intel.context.service;

import android.os.IBinder;

/** 
 * Class for accessing the source of information through the context framework.
 * 
 * <p>
 * 
 * Once a service or an application needs to register a source from/to 
 * the context framework, an object of this class is needed for communicating with the entity itself. 
 * 
 */
public class SourceAccess extends ISourceAccess.Stub {

	private SourceAccessService service;

	/**
	 * Create a new source access accessor.
	 *
	 * @param service the source access service of the entity.
	 *
	 */
	public SourceAccess(SourceAccessService service) {
		this.service = service;
	}

	@Override
	public IBinder asBinder() {
		// This stub is itself the binder handed to the framework.
		return this;
	}

	/**
	 * The remote entry points are synchronized, so calls into the service never run at the same
	 * time on this object.
	 */
	@Override
	public synchronized boolean ActivateContext(SubscriptionTuplet tuple,
			DataSetIdent dataSetIdent, ISourcePublisherBinder sourcePub,
			CFExceptionContainer exception) {
		try {
			/* preset a default error in the container */
			exception.setE(new CFException());
			// A true or false result from the service leaves the preset error in the container;
			// only a thrown CFException replaces it.
			return service.activateContext(tuple, dataSetIdent, new SourcePublisher(
					sourcePub));
		} catch (CFException e) {
			exception.setE(e);
		}
		return false;
	}

	@Override
	public synchronized boolean DeactivateContext(DataSetIdent dataSetIdent,
			CFExceptionContainer exception) {

		CFExceptionContainer p = new CFExceptionContainer();
		// An error from deactivateContext is caught here and the call returns false.
		try {
			return service.deactivateContext(dataSetIdent);		
			} catch (CFException e) {
			exception.setE(e);
		}	
		
		return false;
	}

	@Override
	public boolean FinalizeSource() {
		service.FinalizeSource();
		return false;
	}

	@Override
	public synchronized void init(ISourceEngineAccessBinder iSourceEngineAccess) {
		// A null engine binder is ignored, and service.init is not called for it.
		if (iSourceEngineAccess != null) {
			this.service.init(new SourceEngineAccess(iSourceEngineAccess));
		} 

	}

	@Override
	public synchronized void UpdateContext() {
		service.updateContext();
	}

}
