/*
 * Holds one photo linked to a report by reportID and backed by an image file path, and turns it
 * into a Photo XML fragment that embeds the scaled image as Base64 along with its comments. The
 * file is decoded again on every getBitmap or writeToXML call, and no bitmap is kept in the
 * object.
 */
package com.bridalor.crt.data.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridalor.crt.utils.CRTUtils;
import com.bridalor.crt.utils.CRTXMLWriter;

import java.util.Date;
import java.util.Locale;

import org.kobjects.base64.Base64;

public class CRTPhoto {
	
	private int id;
	private int reportID;
	private String filePath;
	private String comments;
	private Date imageCapturedDate;

    public Date getImageCapturedDate() {
        return imageCapturedDate;
    }

    public void setImageCapturedDate(Date imageCapturedDate) {
        this.imageCapturedDate = imageCapturedDate;
    }
	
	public String getFilePath() {
		return this.filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Bitmap getBitmap(){
		return BitmapFactory.decodeFile(this.filePath);
	}

	
	public String writeToXML(){
		// The file must decode here, since its width and height are read below; decodeFile yields
		// null for a file it cannot decode.
		Bitmap image = BitmapFactory.decodeFile(filePath);
		byte[] imageBytes = CRTUtils.scaleImageForUpload(filePath);
		String encoded = Base64.encode(imageBytes);
		
		CRTXMLWriter xmlWriter = new CRTXMLWriter();
		xmlWriter.writeStartElement("Photo");
		// The attributes give the full-size dimensions, not those of the scaled bytes embedded
		// under them; they are appended to the start element only, and writeEndElement gets the
		// bare name.
		String startElement = "FileName" + String.format(Locale.ENGLISH," width=\"%d\" height=\"%d\"", image.getWidth(), image.getHeight());
		xmlWriter.writeStartElement(startElement);
		xmlWriter.insertElement(encoded);
		xmlWriter.writeEndElement("FileName");
		xmlWriter.writeElementString("Comments", comments);
		xmlWriter.writeEndElement("Photo");
		return xmlWriter.getXMLString();
	}

}
