package com.intel.context.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/** 
 * Class for accessing the sources of information through the context framework.
 * 
 * <p>
 * 
 * Once a service or an application needs to register an information source from/to
 * the context framework, an object of this class is needed for communicating with the entity itself. 
 * 
 */
public abstract class SourceAccessService extends Service {


	/**
	 * Hooks the subclass implements; SourceAccess calls them from the framework's remote calls.
	 */
	public abstract boolean activateContext(SubscriptionTuplet tuple,
			DataSetIdent dataSetIdent, SourcePublisher sourcePub);

	public abstract boolean deactivateContext(DataSetIdent dataSetIdent);

	public abstract void updateContext();
	
	public abstract void init(SourceEngineAccess iSourceEngineAccess);

	/**
	 * Assigned in onBind before the connection thread starts, because that thread registers this
	 * object with the framework.
	 */
	SourceAccess sa;
	
	/**
	 * Unique identifier for the current service.
	 */
	String tokenUnique;
	/**
	 * Accessor used to register this source with the framework.
	 */
	Accessor accessor;

	/**
	 * The lifecycle methods are final, so subclasses cannot override them; each one only logs and
	 * then delegates to Service.
	 */
	@Override
	public final void onCreate() {
		Log.e("SOURCE","onCreate() method called");
		super.onCreate();
	}

	@Override
	public final void onLowMemory() {
		Log.e("SOURCE","onLowMemory() method called");
		super.onLowMemory();
	}

	@Override
	public final void onRebind(Intent intent) {
		Log.e("SOURCE","onRebind(intent) method called");
		super.onRebind(intent);
	}

	@Override
	public final void onStart(Intent intent, int startId) {
		Log.e("SOURCE","onStart(Intent intent, int startId) method called");

		super.onStart(intent, startId);

	}

	@Override
	public final boolean onUnbind(Intent intent) {
		Log.e("SOURCE","onUnbind(Intent intent) method called");
		return super.onUnbind(intent);
	}


	@Override
	public final void onDestroy() {
		// Disconnects from the framework before the reference is dropped.
		if (accessor != null) {
			accessor.disconnect();
		}
		accessor=null;
		Log.e("SOURCE","onDestroy() method called");
		super.onDestroy();
	}

	@Override
	public final IBinder onBind(Intent intent) {
		Log.e("SOURCE","onBind(Intent intent) method called");

		// Only the first bind does any registration. The flag is set under the lock so that
		// concurrent binds cannot start two threads, and every bind gets the same binder.
		synchronized(this)
		{
			if(inited)
				return mBinder;
			inited=true;
		}

		// The first bind intent must carry extras.
		Bundle extras=intent.getExtras();
		tokenUnique=(extras==null) ? null : (String)extras.get("token.unique");

		// Without a token nothing is registered, and inited is already true, so a later bind that
		// carries a token does not register either.
		if (tokenUnique==null)
		{
			return mBinder;
		}
		else
		{
			Log.e("SOURCE","The unique token is!!:"+tokenUnique);
			ConnectionThread ct=new ConnectionThread(this,getApplicationContext());		
			Log.e("SOURCE","Source connection thread just started");
			// sa must be set before ct.start(), because run() reads it; start() makes this write
			// visible to the new thread.
			sa=new SourceAccess(this);
			ct.start();		
			return mBinder;
		}
	}

	private final IBinder mBinder;

	boolean inited;

	{
		// Clients receive this plain Binder, not sa.
		mBinder = new Binder();
		inited=false;
	}

	public final boolean FinalizeSource() {
		Log.e("SOURCE","FinalizeSource() was called!");
		return true;
	}

}
