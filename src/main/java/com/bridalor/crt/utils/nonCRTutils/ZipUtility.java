package com.bridalor.crt.utils.nonCRTutils;

import com.bridalor.crt.utils.CRTUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers that write files or folder trees into a zip stream owned by ZipOutputHelper, and
 * extract an archive into an existing folder.
 */
public class ZipUtility 
{
	
	/**
	 * Same as the four-argument overload, with no progress listener.
	 */
	public static boolean zipFile(ZipOutputHelper zipHelper, File inputFile, String outputName) throws IOException
	{
		return zipFile(zipHelper, inputFile, outputName, null);
	}
	
	/**
	 * Method for zipping a single file with a name.
	 * @param zipHelper Zip output stream helper.
	 * @param inputFile File to zip.
	 * @param outputName Name to use for added file, subfolder structure can be put here.
	 * @param progressMethod An optional progress listener.
	 * @return True if successful, false otherwise.
	 * @throws IOException If zip file has been closed.
	 */
	public static boolean zipFile(ZipOutputHelper zipHelper, File inputFile, String outputName, ZipOutputProgress progressMethod) throws IOException 
	{
    	// Check for closed zip file.
    	if (!zipHelper.isOpen)
    		throw new IOException("Zip file has been closed.");
    	
    	// Passing inputFile as its own top folder makes the path check in the worker match, so the
    	// entry name is outputName, or the file name when outputName is empty. Returns false when
    	// the file is missing or unreadable.
    	return (zipFile(inputFile, outputName, inputFile, "", zipHelper.zipStream, progressMethod)>0);
	}

	/**
	 * Method for zipping a folder.
	 * @param zipHelper Zip output stream helper.
	 * @param zipInputFolder Folder to be zipped.
	 * @param basePath Path used as the root directory for the package.
	 * @return True if successful, false otherwise.
	 * @throws IOException If zip file has been closed.
	 */
	public static boolean zipFolder(ZipOutputHelper zipHelper, File zipInputFolder, String basePath) throws IOException  
	{
		// Check for closed zip file.
    	if (!zipHelper.isOpen)
    		throw new IOException("Zip file has been closed.");
    	
    	// Zero entries, from an empty, missing or unreadable folder, gives false rather than an
    	// exception.
    	int numFilesZipped = zipFolder(zipInputFolder, zipInputFolder, basePath, zipHelper.zipStream);
    	
        return (numFilesZipped > 0);
	}
    
	/**
	 * Recursively adds files within input folder to zip output stream.
	 * @param inputFolder Folder to be zipped.
	 * @param topFolder The top folder that all sub folders are relative too (basePath).
	 * @param zipOutputStream Zip output stream.
	 * @return Count of all files added to the zip file.
	 * @throws IOException Stream error.
	 */
	private static int zipFolder(File inputFolder, File topFolder, String basePath, ZipOutputStream zipOutputStream) throws IOException 
    { 	
		int numFiles = 0;
    	
        // Anything that is not an existing directory is handed to the file worker, which skips it
        // unless it exists and is readable.
        if (inputFolder!= null && inputFolder.exists() && inputFolder.isDirectory())
        {
        	File files[] = inputFolder.listFiles();
            // listFiles returns null on an I/O error, and that folder is then skipped.
            if (files != null)
            {
            	for (File internalFile : files)
            		numFiles += zipFolder(internalFile, topFolder, basePath, zipOutputStream);
            }
        }
        else if (inputFolder!= null)
        {
        	// No outputName here, so each file's entry name is its path relative to topFolder.
        	// Progress is not reported for folders.
        	numFiles += zipFile(inputFolder, null, topFolder, basePath, zipOutputStream, null);
        }
	        
        return numFiles;
    }
	
	/**
	 * Performs zipping of the file during the recursive zip process. Also takes basePath 
	 * into account for putting the zip file in the correct sub folder.
	 * 
	 * @param inputFile File to be zipped.
	 * @param topFolder The top folder that all sub folders are relative too (basePath).
	 * @param zipOutputStream Zip stream to add the file too.
	 * @return Count of all files added to the zip file.
	 * @throws IOException Stream error.
	 */
	private static int zipFile(File inputFile, String outputName, File topFolder, String basePath, ZipOutputStream zipOutputStream, ZipOutputProgress progressMethod) throws IOException
	{
		int numFiles = 0;
		byte[] buffer = new byte[8192];
        int len = 0;
        // A missing or unreadable file adds no entry and returns 0 instead of failing.
        if (inputFile!= null && inputFile.exists() && inputFile.canRead()) 
        {
            FileInputStream in =  new FileInputStream(inputFile);
            try {
            if(basePath == null)
            	basePath = "";
            String entryName;

            // The comparison ignores case. When the input is the top folder itself, the entry gets
            // no subfolder part. Slashes and backslashes are removed from outputName, so that
            // entry always sits directly under basePath.
            if(inputFile.getPath().equalsIgnoreCase(topFolder.getPath()))
            {
	            if(CRTUtils.isStringNullOrEmpty(outputName))
	                entryName =  basePath + inputFile.getName();
	            else
	            	entryName = basePath + outputName.replace("/", "").replace("\\", "");
            }
            else
            {
	            // Add any subfolders that are relative to the top folder.
            	entryName =  basePath + inputFile.getPath().substring(topFolder.getPath().length()+1);
            }
            
            // Create the file entry in the zip stream.
            ZipEntry zipEntry = new ZipEntry(entryName);
            zipEntry.setMethod(ZipOutputStream.DEFLATED);
            zipEntry.setTime(inputFile.lastModified());
            zipOutputStream.putNextEntry(zipEntry);
       
            // Add the bytes of data to the zip stream entry.
            long totalProgress = 0;
            // Length is read once before copying. The listener gets the running byte count against
            // this total.
            long total = inputFile.length();
            while ((len = in.read(buffer)) > 0) 
            {
               zipOutputStream.write(buffer, 0, len);
               
               if (progressMethod != null)
            	   progressMethod.progressUpdate(totalProgress += len, total);
            }
            zipOutputStream.closeEntry();
            } finally {
            in.close();
            }
            
            numFiles++; 
        }
        return numFiles;
    }
	
	/**
	 * Throws on null arguments. Returns false when the zip is not an existing file or the target
	 * is not an existing directory.
	 */
	public static boolean unzipFileToFolder(File zipFile, File unzipLocation) throws IOException
	{
		// Check for null objects.
		if (zipFile == null)
			throw new NullPointerException("Zip File must not be null.");
		
		if (unzipLocation == null)
			throw new NullPointerException("Unzip folder must not be null.");
		
		if (!zipFile.exists());
		
		if (!zipFile.isFile());
		
		if (!unzipLocation.exists());
		
		if (!unzipLocation.isDirectory());
		
		if (!zipFile.exists() || !zipFile.isFile() ||
				!unzipLocation.exists() || !unzipLocation.isDirectory())
			return false;
		
		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream zipIS = new ZipInputStream(fis);
		ZipEntry ze = null;
		byte[] buffer = new byte[8192];
		try {
		
		while ((ze = zipIS.getNextEntry()) != null)
		{
			// Reject entries that would be written outside the unzip folder.
			File entryFile = new File(unzipLocation, ze.getName());
			// Comparing against the canonical folder path plus a separator stops names like
			// "../x", and also stops a sibling such as "out2" from passing as inside "out".
			// Entries extracted earlier stay on disk.
			if (!entryFile.getCanonicalPath().startsWith(unzipLocation.getCanonicalPath() + File.separator))
			{
				zipIS.close();
				throw new IOException("Zip entry is outside of the unzip folder.");
			}
			
			if (ze.isDirectory())
			{
				File nestedFolder = new File(unzipLocation, ze.getName());                
                if (!nestedFolder.exists())
                	nestedFolder.mkdirs();
                continue;
			}
			
			// File entries may arrive without a directory entry for their parent, so the parent
			// folders are created from the part before the last '/'.
			if (ze.getName().contains("/"))
			{
				String zeName = ze.getName();
				zeName = zeName.substring(0, zeName.lastIndexOf("/"));
				File nestedFolder = new File(unzipLocation, zeName);            
                if (!nestedFolder.exists())
                	nestedFolder.mkdirs();
			}
			
            // An existing file with the same name is overwritten.
            BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(new File(unzipLocation, ze.getName())), 8192);
            try {
            int byteCount = 0;
            while ((byteCount = zipIS.read(buffer)) != -1)
            {
            	bos.write(buffer, 0, byteCount);
            }
            zipIS.closeEntry();
            bos.flush();
            } finally {
            bos.close();
            }
		}
		
		} finally {
		zipIS.close();
		}
		return true;
	}
	
	public interface ZipOutputProgress
	{
		public void progressUpdate(long progress, long total);
	}
	
	/**
	 * Owns the ZipOutputStream. The zip methods read isOpen and reject a helper that has been
	 * closed.
	 */
	public static class ZipOutputHelper
	{
		private ZipOutputStream zipStream;
		private boolean isOpen;
		
		public ZipOutputHelper(OutputStream outputStream)
		{
			this.isOpen = true;
			this.zipStream = new ZipOutputStream(outputStream);
			zipStream.setMethod(ZipOutputStream.DEFLATED);
		}
		
		public boolean close() throws IOException
		{
			// Closing the zip stream also closes the wrapped output stream. isOpen becomes false
			// only if the close did not throw.
			zipStream.close();
			isOpen = false;
			return true;			
		}
		
		@Override
		protected void finalize() throws Throwable
		{
			super.finalize();
			zipStream = null;
		}
	}
}
