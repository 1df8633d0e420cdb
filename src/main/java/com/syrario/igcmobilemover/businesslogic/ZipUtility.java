package com.syrario.igcmobilemover.businesslogic;

import com.syrario.igcmobilemover.AndroidUtils;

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
 * The Class ZipUtility.
 */
public class ZipUtility {
	
	/**
	 * The Interface ZipOutputProgress.
	 */
	public interface ZipOutputProgress {
		
		/**
		 * Progress update.
		 *
		 * @param progress the progress
		 * @param total the total
		 */
		void progressUpdate(long progress, long total);
	}
	
	/**
	 * The Class ZipOutputHelper.
	 */
	public static class ZipOutputHelper {
		/**
		 * Set false only after zipStream.close() succeeds. The zip methods throw once it is false.
		 */
		private boolean isOpen = true;
		private ZipOutputStream zipStream;
		
		/**
		 * Instantiates a new zip output helper.
		 *
		 * @param output the output
		 */
		public ZipOutputHelper(OutputStream output) {
			this.zipStream = new ZipOutputStream(output);
			this.zipStream.setMethod(ZipOutputStream.DEFLATED);
		}
		
		/**
		 * Close.
		 *
		 * @return true, if successful
		 * @throws IOException Signals that an I/O exception has occurred.
		 */
		public boolean close() throws IOException {
			zipStream.close();
			this.isOpen = false;
			return true;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		@Override
		protected void finalize() throws Throwable {
			// Only drops the reference. A stream left open is not closed here.
			super.finalize();
			
			zipStream = null;
		}
	}
	
	/**
	 * Zip file.
	 *
	 * @param helper the helper
	 * @param file the file
	 * @param rootName the root name
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static boolean zipFile(ZipOutputHelper helper, File file, String rootName) throws IOException {
		return zipFile(helper, file, rootName, null);
	}
	
	/**
	 * Zip file.
	 *
	 * @param helper the helper
	 * @param file the file
	 * @param rootName the root name
	 * @param progressHandler the progress handler
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static boolean zipFile(ZipOutputHelper helper, File file, String rootName, ZipOutputProgress progressHandler) throws IOException {
		// If the zip file is already closed, throw.
		if (!helper.isOpen) {
			throw new IOException("Zip file has been closed.");
		}
		
		// True only when the file existed, was readable and was written as an entry. The entry
		// name is rootName with slashes removed, so "a/b.pdf" gives "ab.pdf". If rootName is
		// empty, the file name is used.
		return zipFile(file, rootName, file, "", helper.zipStream, progressHandler) > 0;
	}
	
	/**
	 * Zip folder.
	 *
	 * @param helper the helper
	 * @param folder the folder
	 * @param rootFolderName the root folder name
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static boolean zipFolder(ZipOutputHelper helper, File folder, String rootFolderName) throws IOException {
		// If the zip file is already closed, throw.
		if (!helper.isOpen) {
			throw new IOException("Zip file has been closed.");
		}
		
		// False when nothing was written, for example for an empty or missing folder. Entry names
		// are relative to folder and prefixed with rootFolderName.
		return zipFolder(folder, folder, rootFolderName, helper.zipStream) > 0;
	}

	/**
	 * Zip directory.
	 *
	 * @param folder the folder
	 * @param baseFolder the base folder
	 * @param rootFolderName the root folder name
	 * @param zip the zip
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static int zipFolder(File folder, File baseFolder, String rootFolderName, ZipOutputStream zip) throws IOException {
		// Returns the number of files written. Directories add no entries of their own, so empty
		// ones do not appear in the zip.
		int count = 0;
		
		if (folder != null && folder.exists() && folder.isDirectory()) {
			//get a listing of the directory content
			File[] files = folder.listFiles();
			if (files != null) {
				//loop through dirList, and zip the files
				for (File f : files) {
					// If the file is a folder, recursively call zipFolder().
					count += zipFolder(f, baseFolder, rootFolderName, zip);
				}
			}
		} else if (folder != null) {
			count += zipFile(folder, null, baseFolder, rootFolderName, zip, null);
		}
		
		return count;
	}
	

	/**
	 * Zip file.
	 *
	 * @param file the file
	 * @param rootNameOverride the root name override
	 * @param baseFolder the base folder
	 * @param rootFolderName the root folder name
	 * @param zip the zip
	 * @param progressHandler the progress handler
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static int zipFile(File file, String rootNameOverride, File baseFolder, String rootFolderName, ZipOutputStream zip, ZipOutputProgress progressHandler) throws IOException {
		byte[] buffer = new byte[8192];
		// If the path is null or the file cannot be read, don't zip, return 0.
		if (file == null || !file.exists() || !file.canRead()) {
			return 0;
		}
		
		//create a new FileInputStream with the filename
		FileInputStream fi = new FileInputStream(file);
		
		if (rootFolderName == null) {
			rootFolderName = "";
		}
		
		// The prefix is joined with no separator, so rootFolderName needs its own trailing slash.
		// For example, base "/d", file "/d/sub/a.txt" and prefix "root/" give "root/sub/a.txt".
		// The +1 skips the separator after the base path.
		String newEntryName;
		if (file.getPath().equalsIgnoreCase(baseFolder.getPath())) {
			if (AndroidUtils.isStringNullOrEmpty(rootNameOverride)) {
				newEntryName = rootFolderName + file.getName();
			} else {
				newEntryName = rootFolderName + rootNameOverride.replace("/", "").replace("\\", "");
			}
		} else {
			newEntryName = rootFolderName + file.getPath().substring(baseFolder.getPath().length() + 1);
		}

		//create a new ZipEntry, named relative to the base folder
		ZipEntry ze = new ZipEntry(newEntryName);
		ze.setMethod(ZipEntry.DEFLATED);
		ze.setTime(file.lastModified());
		
		//assign the ZipEntry to the ZipOutputStream
		zip.putNextEntry(ze);
		
		int length;
		long progress = 0;
		// Progress is reported after every chunk, against the length read before copying.
		long total = file.length();
		//read the file from the input stream and write it to
		//the output stream
		while ((length = fi.read(buffer)) > 0) {
			zip.write(buffer, 0, length);
			progress += length;
			
			if (progressHandler != null) {
				progressHandler.progressUpdate(progress, total);
			}
		}
		
		//close the ZipEntry
		zip.closeEntry();
		
		//close the InputStream
		fi.close();
		
		return 1;
	}
	
	/**
	 * Unzip.
	 *
	 * @param zippedFile the zip file
	 * @param destFolder the destination folder
	 * @return true, if successful
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static boolean unzipFileToFolder(File zippedFile, File destFolder) throws IOException {
		// Null arguments throw. A missing zip file, or a destination that is not an existing
		// directory, returns false, and the destination is never created.
		if (zippedFile == null) {
			throw new NullPointerException("Zip File must not be null.");
		}
		if (destFolder == null) {
			throw new NullPointerException("Unzip folder must not be null.");
		}
		// Get all of the files.
		boolean doesZipFileExist = zippedFile.exists();
		boolean isZipFileAFile = zippedFile.isFile();
		boolean doesDestFolderExist = destFolder.exists();
		boolean isDestFolderADirectory = destFolder.isDirectory();
		
		// Do a few checks to make sure that the files exist before you attempt to unzip them.
		if (doesZipFileExist && isZipFileAFile && doesDestFolderExist && isDestFolderADirectory) {
			// Open a filestream and zip stream to where the zipped files we located.
			FileInputStream fis = new FileInputStream(zippedFile);
			ZipInputStream zis = new ZipInputStream(fis);
			try {
			// Setup an entry and buffer.
			ZipEntry entry;
			final int BUFFER = 8192;
			byte buffer[] = new byte[BUFFER];
			
			// Open the zip entry and get all of the files from it.
			while((entry = zis.getNextEntry()) != null) {
				// Check to see if the entry is a directory.
				if (entry.isDirectory()) {
					// The entry is a directory. Create the new directory.
					File temp = resolveEntryFile(destFolder, entry.getName());
					if (!temp.exists()) {
						temp.mkdirs();
					}
				} else {
					// The entry is a file, not a directory.
					
					if (entry.getName().contains("/")) {
						// Parent directories are created here too, since a zip need not hold
						// entries for them.
						String name = entry.getName();
						name = name.substring(0, name.lastIndexOf("/"));
						
						File temp = resolveEntryFile(destFolder, name);
						if (!temp.exists()) {
							temp.mkdirs();
						}
					}
					
					// Open an output stream and a buffer stream.
					FileOutputStream fos = new FileOutputStream(resolveEntryFile(destFolder, entry.getName()));
					// The FileOutputStream above replaces any existing file at the entry's path.
					BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
					try {
					// Set the count to 0 and read into the buffer.
					int count = 0;
					while ((-1 != (count = zis.read(buffer)))) {
						bos.write(buffer, 0, count);
					}
					// Close and flush the entry, the buffer, and the output stream.
					zis.closeEntry();
					bos.flush();
					} finally {
						bos.close();
					}
				}
			}
			
			return true;
			} finally {
				// Close the main zip stream and the main zip file.
				zis.close();
				fis.close();
			}
		}
		
		return false;
	}
	
	/**
	 * Resolves a zip entry name against the destination folder and makes sure
	 * the result lies inside that folder.
	 *
	 * @param destFolder the destination folder
	 * @param name the entry name
	 * @return the resolved file
	 * @throws IOException if the entry resolves outside of the destination folder
	 */
	private static File resolveEntryFile(File destFolder, String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the check. The separator is
		// appended so "/data/out" does not accept "/data/outside/x". An entry resolving to the
		// folder itself is allowed.
		File target = new File(destFolder, name);
		String basePath = destFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Throwing stops extraction partway, and files written for earlier entries stay in place.
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Zip entry is outside of the target folder: " + name);
		}
		return target;
	}
}
