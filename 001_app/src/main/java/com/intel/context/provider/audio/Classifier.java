/*
 * Wraps a native classifier created from a path and frame sizes. Each call passes the stored
 * handle to a static native method, and results are copied into arrays the caller supplies.
 */
package com.intel.context.provider.audio;

public class Classifier
{	
	/**
	 * Native handle returned by initClassifier. Zero means there is none, or that it has already
	 * been freed.
	 */
	private long handle;
	    
    public Classifier(String path, int samplesPerFrame, int framesPerBlock)
    {
    	handle = initClassifier(path, samplesPerFrame, framesPerBlock);
    }
    
    @Override
    protected void finalize()
    {
    	// The handle is zeroed after freeing so that a second finalize does not free it again.
    	if(handle != 0)
    	{
    		freeClassifier(handle);
            handle = 0;
    	}    	
    }
    
    public final int classify(short[] buffer)
    {
    	// The buffer goes to the native side with the handle, and its int result is returned
    	// unchanged.
    	return calculateBlock(buffer, handle);
    }
    
    public final void copyResults(float[] datal)
    {
    	// These copy methods fill the caller's array in place rather than returning new data.
    	getResults(handle, datal);
    }
    
    public final void copyFrameEnergy(float[] data)
    {
    	getFrameEnergy(handle, data);
    }
    
    public final void copyFrameVad(int[] data)
    {
    	getFrameVad(handle, data);
    }
    
    private static native long initClassifier(String path, int samplesPerFrame, int framesPerBlock);
    private static native void freeClassifier(long handle);
    private static native int calculateBlock(short[] buffer, long handle);
    
    private static native void getResults(long handle, float[] data);
    private static native void getFrameEnergy(long handle, float[] data);
    private static native void getFrameVad(long handle, int[] data);
}
