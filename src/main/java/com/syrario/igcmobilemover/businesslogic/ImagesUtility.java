/*
 * Edits image files on local storage, in place or into new files: it stamps text into the corners,
 * downsamples to a size limit, bakes in the EXIF orientation and copies files. The transforming
 * methods decode a file with BitmapFactory, change the Bitmap and compress it back, most of them
 * as JPEG at quality 100, recycling bitmaps in finally blocks. The in-place writers in the
 * labeling and resizing paths compress to a sibling ".tmp" file and replace the original only when
 * compression reports success. Downsampling reads the bounds first, then decodes with a
 * power-of-two sample size, and copies the four GPS EXIF tags from the source to the output.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ImagesUtility {

	/**
	 * Same as the four-argument overload with no user name, so no top-left label is drawn.
	 */
	public static void addTextToSavedImage(String filePath, String textToAdd, boolean includeDate) {
		ImagesUtility.addTextToSavedImage(filePath, textToAdd, includeDate, null);
	}

	/**
	 * Draws up to four labels and overwrites the file with a JPEG of the result: the user name top
	 * left, the text before any "GPS" top right, today's date bottom left, and the text after
	 * "GPS" bottom right. A blank path or text, or a missing file, returns without touching
	 * anything.
	 */
	public static void addTextToSavedImage(String filePath, String textToAdd, boolean includeDate, String userFirstName) {
		
		if(filePath == null || filePath.trim().length() == 0 || textToAdd == null || textToAdd.length() == 0) {
			return;
		}
		
		File imageFile = null;
		Bitmap originalImage = null;
		Bitmap labeledImage = null;

		try {
			
			imageFile = new File(filePath);
			
			if(!(imageFile.exists())) {
				return;
			}
			
			originalImage = BitmapFactory.decodeFile(filePath);
			// Decoded bitmaps may be immutable, so a mutable copy is made for the Canvas, with
			// ARGB_8888 when the config is null. The original is recycled right away because only
			// the copy is drawn on.
			labeledImage = originalImage.copy(originalImage.getConfig() == null ? Bitmap.Config.ARGB_8888 : originalImage.getConfig(), true);
			originalImage.recycle();
			
			Canvas canvas = new Canvas(labeledImage);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			// Text height scales with the image, so a 3000-pixel-tall photo gets 60-pixel text.
			paint.setTextSize(labeledImage.getHeight() * 0.02f);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			
			String dateText = "";
			String gpsText = "";
			String userFirstNameText = TextUtils.isEmpty(userFirstName) ? "" : userFirstName;
			
			// If the textToAdd contains GPS info, parse it out
			if(textToAdd.contains("GPS")) {
				
				// The limit -1 keeps trailing empty pieces, so index 1 exists whenever "GPS"
				// occurs. "Lot 7 GPS: 40.1 -75.2" gives "Lot 7 " for the top right and " 40.1
				// -75.2" for the bottom right. Anything after a second "GPS" is dropped.
				String[] textSplit = textToAdd.split("GPS", -1);
				
				textToAdd = textSplit[0];
				gpsText = textSplit[1].replace(":", "");
			}
			else if(TextUtils.isEmpty(textToAdd)) {
				textToAdd = "";
			}
			
			if(includeDate) {
				// Locale.US keeps the month/day/year digits independent of the device locale.
				DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
				Date date = Calendar.getInstance().getTime();
				dateText = dateFormat.format(date);
			}
			
			if(!TextUtils.isEmpty(userFirstNameText)) {
				// top left corner
				Rect bounds = new Rect();
				paint.getTextBounds(userFirstNameText, 0, userFirstNameText.length(), bounds);
				// drawText places the baseline, so adding the height of the text bounds keeps the
				// glyphs inside a 5-pixel margin from the top.
				canvas.drawText(userFirstNameText, 5, bounds.height() + 5, paint);
			}
						
			if(!(TextUtils.isEmpty(textToAdd))) {
				// top right corner
				Rect bounds = new Rect();
				paint.getTextBounds(textToAdd, 0, textToAdd.length(), bounds);
				// Right-aligns the text by subtracting its measured width from the image width,
				// keeping the same 5-pixel margin.
				canvas.drawText(textToAdd, labeledImage.getWidth() - 5 - bounds.width(), bounds.height() + 5, paint);
			}

			if(!(TextUtils.isEmpty(dateText))) {
				// bottom left corner
				Rect bounds = new Rect();
				paint.getTextBounds(dateText, 0, dateText.length(), bounds);
				// At the bottom the baseline itself sits 5 pixels above the edge, so the measured
				// height is not used.
				canvas.drawText(dateText, 5, labeledImage.getHeight() - 5, paint);
			}

			if(!(TextUtils.isEmpty(gpsText))) {
				// bottom right corner
				Rect bounds = new Rect();
				paint.getTextBounds(gpsText, 0, gpsText.length(), bounds);
				canvas.drawText(gpsText, labeledImage.getWidth() - 5 - bounds.width(), labeledImage.getHeight() -5, paint);
			}

			try {
				
				// save the labeledImage to a temporary file, then replace the original with it
				if(imageFile != null) {
					// Writing to filePath + ".tmp" first means a failed compress leaves the
					// original image intact, and the temporary file is then removed.
					File tempFile = new File(filePath + ".tmp");
					FileOutputStream fOut = new FileOutputStream(tempFile);
					boolean written = labeledImage.compress(CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
					if(written) {
						// The original is deleted first so the rename has no existing target.
						imageFile.delete();
						tempFile.renameTo(imageFile);
					}
					else {
						tempFile.delete();
					}
				}
			}
			catch (Exception e) {
				// ignore the exception here
			}
		}
		finally {
			
			// originalImage is normally recycled already; this covers a failure before that point.
			// labeledImage is released here after the write or after any failure.
			if (originalImage != null && !(originalImage.isRecycled())) {
				originalImage.recycle();
			}
			
			if (labeledImage != null && !(labeledImage.isRecycled())) {
				labeledImage.recycle();
			}
		}
	}
	
	/**
	 * Downsamples the image at filePath in place by a power of two chosen to bring its larger side
	 * near maxDimension. It applies the EXIF rotation through AndroidUtils.rotateBitmap when that
	 * succeeds, then rewrites the file as JPEG with the GPS tags carried over. A blank path or a
	 * missing file does nothing.
	 */
	public static void scaleImageToSize(String filePath, int maxDimension) {
		
		if(filePath == null || filePath.trim().length() == 0) {
			return;
		}

		File file = null;
		Bitmap bitmap = null;

		try
		{
			file = new File(filePath);
			
		    if(!(file.exists())) {
		    	return;
		    }

		    BitmapFactory.Options options = new BitmapFactory.Options();
	        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so large
	        // photos are measured cheaply.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath, options);

	        int orignalWidth = options.outWidth;
	        int originalHeight = options.outHeight;

	        int scaleFactor = 1;
	        if ((orignalWidth > maxDimension) || (originalHeight > maxDimension)) {
	            // Picks the power of two nearest in log scale to the needed reduction. For
	            // 4000x3000 with maxDimension 1000 the ratio is 0.25, log(0.25)/log(0.5) is 2, the
	            // factor is 4 and the result is 1000x750. A 3000-pixel side gives 1.58, which
	            // rounds to 2, so the factor is 4 and the side becomes 750.
	            scaleFactor = (int)Math.pow(2, (int)Math.round(Math.log(maxDimension / (double)Math.max(orignalWidth, originalHeight)) / Math.log(0.5)));
	        }

	        BitmapFactory.Options resample = new BitmapFactory.Options();
	        // BitmapFactory treats inSampleSize as a step, keeping every Nth pixel in each
	        // direction.
	        resample.inSampleSize = scaleFactor;

	        try {
	        	// If rotation throws, the image is decoded again without rotation so the resize
	        	// still happens.
	        	bitmap = AndroidUtils.rotateBitmap(BitmapFactory.decodeFile(filePath, resample), filePath);
	        }
	        catch(Exception e) {
	        	bitmap = BitmapFactory.decodeFile(filePath, resample);
	        }
			
			try {
				// EXIF is read from the original before it is deleted, because the JPEG from
				// compress is written without those tags.
				ExifInterface oldExif = new ExifInterface(filePath);
				File tempFile = new File(filePath + ".tmp");
				boolean written = false;
				try (FileOutputStream fos = new FileOutputStream(tempFile)) {
			        // A null bitmap counts as a failed write, so the original file is kept and the
			        // temp file is removed.
			        written = bitmap != null && bitmap.compress(CompressFormat.JPEG, 100, fos);
				}
				if(!written) {
					tempFile.delete();
					return;
				}
				file.delete();
				// GPS tags are copied only once the rename has put the new image at filePath.
				if(tempFile.renameTo(file)) {
			        ExifInterface newExif = new ExifInterface(filePath);
			        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
			        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
			        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
			        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
			        newExif.saveAttributes();
				}
			}
			catch (Exception e) {
				// ignore the exception here
			} 

		}
		finally
		{
			if(bitmap != null && !(bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Writes a downsampled JPEG copy of filePath into newImagesFolder under the same file name,
	 * leaving the source untouched and copying the four GPS tags. It uses the same power-of-two
	 * rule as scaleImageToSize but applies no rotation. The folder is created when missing.
	 */
	public static void scaleImageToNewFile(String filePath, String newImagesFolder, int maxDimension) {

		if (filePath == null || filePath.trim().length() == 0) {
			return;
		}

		File file = null;
		File imageFilesFolder = null;

		Bitmap bitmap = null;

		try {
			file = new File(filePath);

			if (!(file.exists())) {
				return;
			}
			
			imageFilesFolder = new File(newImagesFolder);

			if (!(imageFilesFolder.exists())) {
				imageFilesFolder.mkdirs();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);

			int orignalWidth = options.outWidth;
			int originalHeight = options.outHeight;

			int scaleFactor = 1;
			if ((orignalWidth > maxDimension) || (originalHeight > maxDimension)) {
				scaleFactor = (int) Math.pow(2,
						(int) Math.round(Math.log(maxDimension / (double) Math.max(orignalWidth, originalHeight)) / Math.log(0.5)));
			}

			BitmapFactory.Options resample = new BitmapFactory.Options();
			resample.inSampleSize = scaleFactor;

			bitmap = BitmapFactory.decodeFile(filePath, resample);

			try {
				// Get the old file metadata
				ExifInterface oldExif = new ExifInterface(filePath);
				
				// A file of the same name already in the target folder is overwritten.
				try (FileOutputStream out = new FileOutputStream(imageFilesFolder + File.separator + file.getName());) {
					
					bitmap.compress(CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					
					// write the old metadata to the new file
					ExifInterface newExif = new ExifInterface(imageFilesFolder + File.separator + file.getName());
					newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
					newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
					newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
					newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
					newExif.saveAttributes();
				}
			} catch (Exception e) {
				// ignore the exception here

			}

		} finally {
			if (bitmap != null && !(bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Returns PNG bytes of the image with its larger side capped at 640 pixels and the aspect
	 * ratio kept; smaller images are encoded at their own size. filePath must name a decodable
	 * image, because the width is read straight from the result of decodeFile.
	 */
	public static byte[] scaleImageForUpload(String filePath) {
		
		Bitmap bitmap = null;
		
		try {
			
			bitmap = BitmapFactory.decodeFile(filePath);
			
			int maxSize = 640;
			double sourceWidth = bitmap.getWidth();
			double sourceHeight = bitmap.getHeight();
			
			if(sourceWidth > maxSize || sourceHeight > maxSize) {
				
				double percent = maxSize / sourceWidth;
				
				int height = maxSize;
				int width = maxSize;
				
				// Landscape images get width 640 and a height scaled by 640/width, so 1280x960
				// becomes 640x480. Otherwise the height is 640 and the width is scaled by
				// 640/height, so 960x1280 becomes 480x640.
				if(sourceWidth > sourceHeight) {
					height = (int)(sourceHeight * percent);
				}
				else {
					width = (int)(sourceWidth * (maxSize / sourceHeight));
				}
				
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 100 does not affect the output.
			bitmap.compress(CompressFormat.PNG, 100, byteArrayOutputStream);
			
			return byteArrayOutputStream.toByteArray();
		}
		finally {
			
			if (bitmap != null && !(bitmap.isRecycled())) {
				bitmap.recycle();
			}
		}
	}
	
	/**
	 * Copies sourceFile to targetFolder/fileName in 1 MiB chunks, creating the folder if needed.
	 * The source stays in place and an existing target is overwritten. Failures are logged, not
	 * thrown.
	 */
	public static void moveFile(String sourceFile, String fileName, String targetFolder) {

		try {
			
			// create output directory if it doesn't exist
			File destFolder = new File(targetFolder);
			
			if(!(destFolder.exists())) {
				destFolder.mkdirs();
			}

			try (InputStream in = new FileInputStream(sourceFile);
					OutputStream out = new FileOutputStream(targetFolder + File.separator + fileName)) {

				byte[] buffer = new byte[1024 * 1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}

				out.flush();
			}

		} catch(FileNotFoundException fnfe1) {
			Log.e("tag", fnfe1.getMessage());
		} catch(Exception e) {
			Log.e("tag", e.getMessage());
		}
	}
	
	/**
	 * Returns a new bitmap rotated by angle degrees. createBitmap recomputes the bounds, so 90 or
	 * 270 swaps width and height. The source bitmap is not recycled here.
	 */
	public static Bitmap rotateImage(Bitmap source, float angle)
	{
	      Matrix matrix = new Matrix();
	      matrix.postRotate(angle);
	      return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Bakes the EXIF orientation into the pixels and rewrites the file as JPEG. Normal orientation
	 * returns without writing. A missing tag reads as 0, falls to the default branch, and the
	 * unrotated image is still re-encoded.
	 */
	public static void correctRotation(String imagePath) {
		
		if(imagePath == null || imagePath.trim().length() == 0) {
			return;
		}

		File file = null;
		Bitmap bitmap = null;

		try
		{
			file = new File(imagePath);
			
		    if(!(file.exists())) {
		    	return;
		    }
		    
		    bitmap = BitmapFactory.decodeFile(imagePath);
		    if(bitmap == null) {
		    	return;
		    }
		    
		    // Determine how much to rotate (if any)
		    ExifInterface exif = new ExifInterface(imagePath);
		    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		    
		    Bitmap rotatedBitmap = bitmap;
		    switch (orientation) {
		      case ExifInterface.ORIENTATION_NORMAL:
		    	  	return;
		      
		      case ExifInterface.ORIENTATION_ROTATE_90:
		    	  	rotatedBitmap = rotateImage(bitmap, 90);
		    	  	break;
		    	  	
		      case ExifInterface.ORIENTATION_ROTATE_180:
		    	  	rotatedBitmap = rotateImage(bitmap, 180);
		    	  	break;
		    	  	
		      case ExifInterface.ORIENTATION_ROTATE_270:
		    	  	rotatedBitmap = rotateImage(bitmap, 270);
		    	  	break;
		    	  	
		      default:
		    	  	break;
		    }

			try {
				// The file is deleted and recreated under the same path from the rotated pixels.
				file.delete();
				try (FileOutputStream fos = new FileOutputStream(file)) {
					
					rotatedBitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				}
			}
			catch (Exception e) {
				// ignore the exception here
			} 

		}
		catch (Exception e) {
		     e.printStackTrace();
		}
	}
}
