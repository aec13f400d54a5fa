package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;

/**
 * The ProviderNativeContextSource is a generic Native Provider Context source.
 * It loads a native .so and allows publishing data (values) through the native
 * callback implemented by the Native code.
 */
public class ProviderNativeContextSource implements IStateProvider
{
	/**
	 * Logger
	 */
	private final static String TAG = ProviderNativeContextSource.class.getName();
	
	private String mLibraryName;
	
	private SubscriptionTuplet mTuple;
	
	private DataSetIdent mDataSetIdent;
	
	private String mPublisherClassName;
	
	private ISourcePublisher mSourcePublisher;
	
	/**
	 * Native layer access interface
	 */
	private INativeLayerAccess mNativeAccessLayer = null;

	/**
	 * Constructor of ContextSource.
	 * @param libName libName to dynamically load the .so shared library
     * @param identifier  Identifier (contextType).
     * @param options  Literal options for Feature bundle.
     * @param publisherClassName Fully qualified class name for ISourcePublisher.
     * @param nativeAccessLayer Native layer access interface
	 */
	public ProviderNativeContextSource(final String libName,
			final String identifier,
			final String options,
			final String publisherClassName,
			final INativeLayerAccess nativeAccessLayer)
	{
		// Create SubscriptionTuplet.
		mTuple = new SubscriptionTuplet();
		mTuple.identifier = identifier;
		mTuple.options = options;
		mLibraryName = libName;
		mPublisherClassName = publisherClassName;
		mNativeAccessLayer = nativeAccessLayer;
		
		// A null access layer falls back to the delegating wrapper, so the four-argument
		// constructor behaves like the short one.
		if (mNativeAccessLayer == null)
		{
			mNativeAccessLayer = new NativeLayerAccessWrapper();
		}
	}
	
	/**
	 * Constructor of ContextSource using the default native layer access.
	 * @param libName libName to dynamically load the .so shared library
     * @param identifier  Identifier (contextType).
     * @param options  Literal options for Feature bundle.
     * @param publisherClassName Fully qualified class name for ISourcePublisher.
	 */
	public ProviderNativeContextSource(final String libName,
			final String identifier,
			final String options,
			final String publisherClassName)
	{
		this(libName,
			 identifier,
			 options,
			 publisherClassName,
			 null);
	}

	/**
	 * Invoked when a provider is started. 
	 */
	@Override
	public void start(Context context, IProviderPublisher iProviderPublisher,
			Bundle bundle) throws ContextProviderException
	{
		// The publisher class must declare a constructor taking exactly an IProviderPublisher. Any
		// reflective failure, including a cast failure, becomes a ContextProviderException
		// carrying the cause's message.
		Class<?> publisherClass = null;
		try
		{
			//Load the publisher class
			publisherClass = Class.forName(mPublisherClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new ContextProviderException("java.lang.ClassNotFoundException: inexistentclass");
		}
		
		try
		{
			//Create a publisher instance
			mSourcePublisher = (ISourcePublisher)publisherClass.
					getDeclaredConstructor(IProviderPublisher.class).
					newInstance(iProviderPublisher);
		}
		catch (Exception e)
		{
			throw new ContextProviderException(e.getMessage());
		}

		// Runs only once a publisher exists, since the native side is given it as its callback.
		activateContext(context, mSourcePublisher);
	}

	
	/**
	 * Invoked when a provider is stopped.
	 */
	@Override
	public void stop()
	{
		// Every failure is logged and swallowed, so stop never throws to its caller.
		try
		{
			deactivateContext();
		}
		catch (ContextProviderException e)
		{
			Log.e(TAG, "Error Stopping native provider");
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error Stopping native provider");
		}
	}
	
	/**
	 * Activates a provider. 
	 */
	private void activateContext(Context context, ISourcePublisher cp) throws ContextProviderException
	{
		CFExceptionContainer exceptionContainer = new CFExceptionContainer();
		
		//The .so lib is expected in the app's files directory
        String absPathFull = context.getFilesDir().getAbsolutePath() + File.separator + mLibraryName;

        mDataSetIdent = mNativeAccessLayer.activateContext(absPathFull,
												 			mTuple,
												 			cp,
												 			exceptionContainer);
        // A null data set is the native layer's failure signal; the reason is taken from the
        // container it filled.
        if(mDataSetIdent == null)
		{
			//Exception
			throw new ContextProviderException(exceptionContainer.getE().getMessage());
		}
	}
	
	/**
	 * Deactivate a provider.
	 */
	private void deactivateContext() throws ContextProviderException
	{
		CFExceptionContainer exceptionContainer = new CFExceptionContainer();
		
        // Uses the data set kept by the last activateContext; a false return means failure, with
        // the reason in the container.
        if( !mNativeAccessLayer.deactivateContext(mDataSetIdent,
										exceptionContainer) )
		{
			//Exception
            throw new ContextProviderException(exceptionContainer.getE().getMessage());
		}
	}
}
