package com.syrario.igcmobilemover.datamodel;

/**
 * This interface is specifies functionality for the Mobile Mover data model objects containing 
 * 		dirty and new object flags for the get/set methods. The IsNew method and IsDirty methods
 * 		are synonymous with similar methods .
 * 
 * It is implied that the objects implementing this interface will implement an inner class for 
 * 		serialization of the data members, and that this class will be held in a static collection
 * 		by ID for the associated object.
 */
public interface IDataModel {
	
	/*
	 * 	******************************************************************************************
	 * 	******************************** FLAG STATE METHODS **************************************
	 * 	******************************************************************************************
	 */
	
	
	/**
	 * Sets the dirty flag for the object that implements this interface.
	 */
	public void setDirtyFlag(boolean dirty);
	
	/**
	 * Returns true if the object is dirty, false otherwise.
	 * @return
	 */
	public boolean isDirty();

	/**
	 * Sets the New flag for a new object of the instance.
	 * This is needed should the object come from an inheritance hierarchy.
	 * @param isNew
	 */
	public void setNewFlag(boolean isNew);
	
	/**
	 * Returns true if the object is new, false otherwise.
	 * @return
	 */
	public boolean isNew();
	
	/*
	 *****************************************************************************************
	 * ********************************* PERSIST METHODS ************************************
	 * ***************************************************************************************
	 */
		
	/**
	 * Writes the collection data out to the persist store.
	 * Returns true if the data was written, false otherwise.
	 * @return
	 */
	public boolean save();
	
	/**
	 * Cause the object data to be deleted from the Android data store.
	 * @return
	 */
	public boolean delete();
	
}
