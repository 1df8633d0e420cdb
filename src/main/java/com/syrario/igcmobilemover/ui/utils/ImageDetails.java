package com.syrario.igcmobilemover.ui.utils;

import java.util.Date;

/**
 * A stored image: its file path, its image type and when it was taken.
 */
public class ImageDetails {
	private String path;
	private short imageType;
	private Date imageCapturedDate;

	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public short getImageType() { return imageType; }
	public void setImageType(short imageType) { this.imageType = imageType; }
	public Date getImageCapturedDate() { return imageCapturedDate; }
	public void setImageCapturedDate(Date imageCapturedDate) { this.imageCapturedDate = imageCapturedDate; }
}
