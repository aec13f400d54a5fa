/*
 * Stub implementation whose only effect is setting wasCalled when itemReceived runs.
 */
package com.intel.context.service;

class Dummy extends IDummy.Stub
{
	boolean wasCalled = false;
	
	@Override
	public void dummyCall()
	{
	
	}

	public void itemReceived(Item item) {
		wasCalled = true;
	}

}
