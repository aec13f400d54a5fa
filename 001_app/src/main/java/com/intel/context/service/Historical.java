/*
 * Gives callers exception-based access to a historical-record service behind IHistoricalBinder.
 * Each method rejects bad arguments with IllegalArgumentException and passes a new
 * CFExceptionContainer along with the call. It returns the binder's result if the container is
 * empty afterwards and otherwise throws the exception the container holds. A RemoteException from
 * the binder is replaced by one shared CFException built in the constructor.
 */
package com.intel.context.service;

import android.os.RemoteException;

public class Historical 
{
	private IHistoricalBinder binder;
	private CFException genericException;
	/*
	 * Constructor
	 */
	public Historical(IHistoricalBinder binder)
	{
		this.binder = binder;
		// Created once and thrown for every RemoteException, so each throw reuses the same
		// instance and its stack trace from construction time.
		genericException = new CFException("There was a problem communicating with CAC" , CFException.Source.CFERROR_SRC_INTERFACE, CFException.ErrorCode.CFERROR_INTERNAL);
		
	}
	
	/*
	 * recordContext()
	 * parameter		RecordTuple tuple
	 * return			String recordID*/
	public String recordContext(RecordTuple tuple) throws CFException
	{
		if (tuple == null){
			throw new IllegalArgumentException();
		}
		
		try
		{
			// Out-parameter for the binder call; its isEmpty result after the call decides between
			// returning and throwing.
			CFExceptionContainer container = new CFExceptionContainer();
			String recordID = binder.recordContext(tuple, container);
			if (container.isEmpty()){
				return recordID;
			} else { 
				// Throws the exception the binder placed in the container instead of returning
				// recordID.
				throw container.getE();
			}
		} catch (RemoteException e){
			// The RemoteException itself is dropped; callers see only the shared CFException.
			throw genericException;
		}
	}
	
	/*
	 * cancelRecordContext()
	 * parameter		String recordID
	 * return			boolean
	 */
	public boolean cancelRecordContext(String recordID) throws CFException
	{
		// Rejects null and empty IDs, while getStoredData below rejects only null.
		if (recordID == null || recordID.length() == 0){
			throw new IllegalArgumentException();
		}

		try
		{
			CFExceptionContainer container = new CFExceptionContainer();
			boolean retVal = binder.cancelRecordContext(recordID, container);
			if (container.isEmpty()){
				return retVal;
			} else {
				throw container.getE();
			}
		} catch( RemoteException e){
			throw genericException;
		}
	}
	
	
	/*
	 *  getStoredData()
	 *  parameters		String recordId
	 *  returns			ItemList list
	 */
	public ItemList getStoredData(String recordId) throws CFException
	{
		// An empty recordId passes this check and goes to the binder.
		if (recordId == null){
			throw new IllegalArgumentException();
		}
		try
		{
			CFExceptionContainer container = new CFExceptionContainer();
			ItemList list = binder.getStoredData(recordId, container);
			if (container.isEmpty()){
				return list;
			}
			else {
				throw container.getE();
			}
		}
		catch (RemoteException e)
		{
			throw genericException;
		}
	}
	
	/*
	 * createDataStore()
	 * parameter		DataStoreTuple dataStoreTuple
	 * returns			String datastoreID
	 */
	public String createDataStore(DataStoreTuple dataStoreTuple)
		throws CFException
	{
		if (dataStoreTuple == null){
			throw new IllegalArgumentException();
		}
		
		try
		{
			CFExceptionContainer container = new CFExceptionContainer();
			String datastoreID = binder.createDataStore(dataStoreTuple, container);
			if (container.isEmpty()){
				return datastoreID;
			} else {
				throw container.getE();
			}
		} catch (RemoteException e){
			throw genericException;
		}
	}
	
	/*
	 * 	storeData
	 * 	Paramters:		String datastoreID
	 * 					Item item
	 *  return:			boolean
	 */
	public boolean storeData(String datastoreID, Item item)
			throws CFException
	{
		// Both arguments are required; either one null throws before any binder call.
		if (datastoreID == null || item == null){
			throw new IllegalArgumentException();
		}
		
		try 
		{
			CFExceptionContainer container = new CFExceptionContainer();
			boolean retVal = binder.storeData(datastoreID, item, container);
			if (container.isEmpty()){
				return retVal;
			} else {
				throw container.getE();
			}
		} catch (RemoteException e){
			throw genericException;
		}
	}
	
	/*
	 * Get the data set for a record tuple.
	 * Parameters:		RecordTuple recordTuple.
	 * 					String dsIdent;
	 * returns:			String setData.
	 */
	public String getDataSet(RecordTuple recordTuple, String dsIdent)
		throws CFException
	{
		if (recordTuple == null){
			throw new IllegalArgumentException();
		}
		
		try
		{
			CFExceptionContainer container = new CFExceptionContainer();
			// dsIdent is not checked and reaches the binder as given, null included.
			String setData = binder.getDataSet(recordTuple, dsIdent, container);
			if (container.isEmpty()){
				return setData;
			} else {
				throw container.getE();
			}
		}catch (RemoteException e){
			throw genericException;
		}
	}
}
