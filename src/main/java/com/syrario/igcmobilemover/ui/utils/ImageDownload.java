package com.syrario.igcmobilemover.ui.utils;

import android.graphics.Bitmap;

/**
 * An image downloaded from the sync server together with its id there.
 */
public class ImageDownload {
	private long imageId;
	private Bitmap image;

	public long getImageId() { return imageId; }
	public void setImageId(long imageId) { this.imageId = imageId; }
	public Bitmap getImage() { return image; }
	public void setImage(Bitmap image) { this.image = image; }
}
