package com.intel.context.service;

import android.content.Context;
import android.util.Log;

/**
 * Thread that registers the context source with the framework.
 */
class ConnectionThread extends Thread{
	/** 
	 * The source access service.
	 */
	final SourceAccessService service;

	/** 
	 * Application context.
	 */
	Context cs;


	/**
	 * Creates a new connection thread.
	 *
	 * @param service the source access service.
	 * @param cs the application context.
	 *
	 */
	public ConnectionThread(SourceAccessService service, Context cs) {
		super();
		this.service = service;
		this.cs=cs;
	}

	public void run()
	{
		Log.e("SOURCE","New accessor created");
		try {
			// The accessor is created and registration happens on this thread. A CFException is
			// only logged, and the service keeps running unregistered.
			service.accessor=new Accessor(cs);
			service.accessor.getPublisherInterface().RegisterContextSource(service.tokenUnique, service.sa);
		} catch (CFException e1) {
			Log.e("SOURCE","Error registering the Context Source");
			e1.printStackTrace();
		}
	}	
}
