package com.intel.context.service;

import android.os.RemoteException;

/** 
 * Class for publishing context sources into the framework.
 * 
 * <p>
 * 
 * An object of this class allows the binding between context producers and the framework.
 * 
 */
public class Publisher {


	IPublisherBinder binder;
	/**
	 * Built once and reused, so every remote failure from this publisher throws the same instance.
	 */
	CFException genericException; 

	/**
	 * Constructor to set up base binder object for communication with the core component framework.
	 * 
	 * @param binderParam the base communication object which is used to share data between 
	 * the core component framework and event receivers.
	 *
	 */	
	public Publisher(IPublisherBinder binderParam){
		binder = binderParam;
		genericException = new CFException("There was a problem communicating with CAC", 
				CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
	}

	/**
	 * Register a new source in the framework.
	 * 
	 * <p>
	 * Data collectors uses this method to register themselves as a source for the context data.
	 * 
	 * @param identifier a string composed by the URI of the service as a unique identifier of the data source.
	 * @param iSourceAccess object used as a base access operation for the core framework.
	 * 
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */		
	public void RegisterContextSource(String identifier,
			ISourceAccess iSourceAccess) throws CFException {

		// Nulls are rejected before any remote call is made.
		if(identifier==null || iSourceAccess==null)
			throw new IllegalArgumentException();

		CFExceptionContainer exception;
		try{
			exception = new CFExceptionContainer();
			// Here only a RemoteException becomes an error; the container is passed to the
			// framework but not read after the call.
			binder.RegisterContextSource(identifier, iSourceAccess, exception);
		}catch(RemoteException e){
			throw genericException;
		}
		
	}

	/**
	 * Register a new source in the framework.
	 * 
	 * <p>
	 * Data collectors uses this method to register themselves as a source for the context data.
	 * 
	 * @param appName the name of the source/app to display on the component graph.
	 * @param display if needed to have the gadget displayed in the compoent graph.
	 * @param identifier a string composed by the URI of the service as a unique identifier of the data source.
	 * 
	 * @return true if the source was registered.
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */		
	public boolean RegisterNewContextSource(String appName,
			String display, String identifier) throws CFException {

		if(appName==null || display==null || identifier==null)
			throw new IllegalArgumentException();

		boolean regionsAreValid;
		CFExceptionContainer exception;

		try {
			exception = new CFExceptionContainer();
			regionsAreValid = binder.RegisterNewContextSource(appName,
					display, identifier, exception);

			// The container's exception is thrown only when the call returned false. A true result
			// returns true even if the container holds an error.
			if(!regionsAreValid && !exception.isEmpty())
				throw exception.getE();

		} catch (RemoteException e) {
			// Any transport failure is reported as the shared interface/internal error, not as the
			// remote cause.
			throw genericException;
		}

		return regionsAreValid;
	}
	
	/**
	 * Unregister a new source in the framework.
	 * 
	 * <p>
	 * Data collectors uses this method to unregister themselves as a source for the context data.
	 * 
	 * @param identifier a string composed by the URI of the service as a unique identifier of the data source.
	 * 
	 * @return true if the source was unregistered.
	 * @throws CFException causing the error (if any).
	 * @throws IllegalArgumentException if one or more arguments are null.
	 */
	public boolean UnregisterNewContextSource(String identifier) throws CFException {
		if(identifier==null )
			throw new IllegalArgumentException();

		boolean regionsAreValid;
		CFExceptionContainer exception;
		
		try {
			exception = new CFExceptionContainer();
			regionsAreValid = binder.UnregisterNewContextSource(identifier, exception);

			// Same rule as registration: an error is thrown only together with a false result.
			if(!regionsAreValid && !exception.isEmpty())
				throw exception.getE();

		} catch (RemoteException e) {
			throw genericException;
		}

		return regionsAreValid;
	}

}
