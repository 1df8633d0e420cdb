package com.syrario.igcmobilemover.datamodel;

import java.util.Date;

/**
 * Used to represent an image for a customer. Includes the path to the image on the users device.
 * 
 *
 */
public class Image {
	
	/**
	 * Unique ID for image, this is the DB ID. Other systems can have unique ids as well.
	 * (ex. Mar five Customer ID)
	 */
	private long imageId;
	
	/**
	 * This is the crm system customer id associated with this image.
	 */
	private long customerId;
	
	/**
	 * Path to image on users device.
	 */
	private String path;
	
	/**
	 * Image type indicating what type of object this image represents on the client (i.e. an item,
	 * room, cartonShipping, etc...
	 */
	private short imageType;
	
	/**
	 * Additional information about the image. Currently used for the Weight Ticket Image type to
	 * indicate if the source image was Origin Empty or Origin Full.
	 */
	private short extra;
	
	/**
	 * The ID associated with the particular image type if it is supported. For example, an ItemImage 
	 * would have the itemID as the ImageAssociationId.
	 */
	private long imageAssociationId;
	
	/**
	 * The date and time the image was captured.
	 */
	private Date imageCapturedDate;
	
	
	/**
	 * Returns the unique id of the image.
	 * @return
	 */
	public long getImageId() { return imageId; }
	
	/**
	 * Assigns the unique ID of the image.
	 * @param imageId
	 */
	public void setImageId(long imageId) { this.imageId = imageId; }
	
	/**
	 * Returns the customer Id the image is associated with.
	 * @return
	 */
	public long getCustomerId() { return customerId; }
	
	/**
	 * Assigns the customer ID for the image, if any.
	 * @param customerId
	 */
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	
	/**
	 * Returns the path to the image on the devices filesystem.
	 * @return
	 */
	public String getPath() { return path; }
	
	/**
	 * Assigns the path to the images on the devices file system.
	 * @param path
	 */
	public void setPath(String path) { this.path = path; }
	
	/**
	 * Returns the type of image.
	 * @return
	 */
	public short getImageType() { return imageType; }
	
	/**
	 * Sets the type of image.
	 * @param imageType
	 */
	public void setImageType(short imageType) { this.imageType = imageType; }
	
	/**
	 * Sets the associated ID for the image.
	 * @param imageAssociationId
	 */
	public void setImageAssociationId(long imageAssociationId) { this.imageAssociationId = imageAssociationId; }
	
	/**
	 * Returns the ID for the image if it has one.
	 * @return
	 */
	public long getImageAssociationid() { return imageAssociationId; }
	
	/**
	 * Returns the date and time the image was captured on the mobile device.
	 * @return
	 */
	public Date getImageCapturedDate() { return imageCapturedDate; }
	
	/**
	 * Sets the date and time the image was captured.
	 * @param date
	 */
	public void setImageCapturedDate(Date date) { imageCapturedDate = date; }
	
	/**
	 * Returns addition information about the image.
	 * @return
	 */
	public short getExtra() { return extra; }
	
	/**
	 * Assigns addition information to the class.
	 * @param extra
	 */
	public void setExtra(short extra) { this.extra = extra; }
}
