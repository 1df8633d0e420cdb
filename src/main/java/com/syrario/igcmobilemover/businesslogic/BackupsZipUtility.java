package com.syrario.igcmobilemover.businesslogic;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackupsZipUtility
{
	/**
	 * Will zip all survey databases and survey photo directories into the zip file.
	 * 
	 * @param surveyDbs		The databases to zip
	 * @param surveyPhotoDirs	The survey photo directories to zip
	 * @param zipFile		The zip file in which to place the files
	 * @throws IOException	If something happens zipping the files
	 */
	public static void ZipSurveyDBWithImages(File[] surveyDbs, File[] surveyPhotoDirs, File zipFile) throws IOException
	{
		// Both null checks run before the output stream is opened, so bad arguments never leave an
		// empty zip file behind.
		if(zipFile == null)
			throw new NullPointerException("Output zip file must not be null.");
		
		if(surveyDbs == null)
			throw new NullPointerException("SurveyDB cannot be null.");
		
		FileOutputStream __fileOut = null;
		try
		{
			__fileOut = new FileOutputStream(zipFile);
			ZipUtility.ZipOutputHelper __zipHelper = new ZipUtility.ZipOutputHelper(__fileOut);
			
			for (File file : surveyDbs)
			{
				ZipUtility.zipFile(__zipHelper, file, null);
			}
				
			if(surveyPhotoDirs != null && surveyPhotoDirs.length > 0)
			{
				for (File dir : surveyPhotoDirs)
				{
					// Null, missing or non-directory photo entries are skipped silently instead of
					// failing the backup.
					if(dir == null || !dir.exists() || !dir.isDirectory())
						continue;
					
					// The third argument is the folder's own name plus "/", so two folders with
					// the same name get the same value.
					ZipUtility.zipFolder(__zipHelper, dir, (dir.getName() + "/"));
				}
			}
			
			__zipHelper.close();
		}
		catch(IOException iE)
		{
			// If we encounter an error ensure the failed zip file is deleted.
			IOUtils.closeQuietly(__fileOut);
			if(zipFile != null && zipFile.exists())
				zipFile.delete();
			
			throw iE; // rethrow the original exception
		}
	}
	
	/**
	 * Unzips a zip file.  Will unzip all files into the destination
	 * directory, creating directories within that as necessary.
	 * 
	 * @param zipFile		The file to unzip
	 * @param destDir		The destination folder where the files are unzipped
	 * 
	 * @throws IOException Should an error occur unzipping the files
	 */
	public static void UnzipSurveyDBWithImages(File zipFile, File destDir) throws IOException
	{
		ZipUtility.unzipFileToFolder(zipFile, destDir);
	}
}
