package com.syrario.igcmobilemover.datamodel;

/**
 * Base class for model objects that carry dirty and deleted flags. Both flags start false, and
 * nothing here saves or clears them.
 */
public class IGCBase {
	
	/**
	 * Indicates that the DL is marked for deletion.
	 * Should align to a schema table column of default false if this is needed.
	 */
	private boolean isDeleted;
	
	/**
	 * Indicates if the instance is dirty and needs to be persisted.
	 */
	private boolean isDirty;
	
	/**
	 * Sets the dirty flag for this instance.
	 * @param isDirty
	 */
	public void setDirty(boolean isDirty) { this.isDirty = isDirty; }
	
	/**
	 * Returns true if the instance is marked dirty, false otherwise.
	 * @return
	 */
	public boolean isDirty() { return this.isDirty; }
	
	/**
	 * Sets the deleted flag for this instance.
	 * @param delete
	 */
	public void setDeleted(boolean delete) { this.isDeleted = delete; }
	
	/**
	 * Returns true if the instance is marked deleted, false otherwise.
	 * @return
	 */
	public boolean isDeleted() { return this.isDeleted; }
}
