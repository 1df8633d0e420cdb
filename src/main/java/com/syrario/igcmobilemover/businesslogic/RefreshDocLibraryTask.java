/*
 * Re-downloads every reference document in the document library, replacing each local file and
 * stamping its saved date, while a horizontal progress dialog shows a per-document percentage.
 * doInBackground loads the entries, streams each URL into a temporary file beside the target,
 * renames it over the target, then saves the entry. currentDoc is shared with onProgressUpdate so
 * the dialog message can name the document being fetched. Any failure stops the loop and is only
 * logged, and the listener is still notified in onPostExecute.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.format.Time;

import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.DocEntryType;

public class RefreshDocLibraryTask extends AsyncTask<Void, Integer, String> {

	public interface OnFinishedListener {
		public void onFinished();
	}

	private Context context;
	private ProgressDialog progDlg;
	private OnFinishedListener onFinishedListener;

	public RefreshDocLibraryTask(Context context,
			OnFinishedListener onFinishedListener) {
		this.context = context;
		this.onFinishedListener = onFinishedListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progDlg = new ProgressDialog(context);
		progDlg.setTitle("Refreshing Documents");
		progDlg
				.setMessage("Please wait while your document library items are re-downloaded...");
		progDlg.setIndeterminate(false);
		progDlg.setMax(100);
		progDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDlg.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] is a 0-100 percentage; the publishProgress(0) at the start of each document
		// resets the bar.
		progDlg.setProgress(values[0]);
		progDlg.setMessage("Downloading " + currentDoc.getDocName() + "...");
	}

	private List<DocLibraryEntry> docList;
	/**
	 * Written on the background thread before each publishProgress and read on the UI thread by
	 * onProgressUpdate to build the message.
	 */
	private DocLibraryEntry currentDoc;

	@Override
	protected String doInBackground(Void... params) {
		try {
			docList = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper
					.getSurveyDb(), DocEntryType.REFERENCE, -1L);
			if (docList != null && docList.size() != 0) {
				for (DocLibraryEntry entry : docList) {
					this.currentDoc = entry;
					publishProgress(0);
					URL url = new URL(ServerAddress.of(entry.getDocURL()));
					URLConnection conn = url.openConnection();
					conn.connect();
					// Can be -1 when the server sends no length, which is why progress is only
					// published for a positive length.
					int lengthOfFile = conn.getContentLength();
					File target = new File(String.valueOf(entry.getDocPath()));
					// Writing to a .tmp sibling keeps the existing document intact until the
					// download has fully completed.
					File temp = new File(target.getPath() + ".tmp");
					try {
						try (InputStream is = new BufferedInputStream(url.openStream());
								OutputStream os = new FileOutputStream(temp)) {
							byte data[] = new byte[1024];
							long total = 0;
							int count;
							while ((count = is.read(data)) != -1) {
								total += count;
								// publishing the progress....
								if (lengthOfFile > 0) {
									// The long total is multiplied before dividing, e.g. 512 of
									// 2048 bytes gives 51200 / 2048 = 25.
									publishProgress((int) (total * 100 / lengthOfFile));
								}
								os.write(data, 0, count);
							}
							os.flush();
						}
						if (!temp.renameTo(target)) {
							throw new IOException("Could not replace " + target.getPath());
						}
					} catch (Exception ex) {
						// Removes the partial download and rethrows, which ends the whole refresh
						// in the outer catch.
						temp.delete();
						throw ex;
					}
					// The saved date is updated only after the file has been replaced.
					entry.setSavedDate(new Time());
					entry.getSavedDate().setToNow();
					DocumentLibraryDao.saveDocLibraryEntry(MMDatabaseHelper
							.getSurveyDb(), entry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		progDlg.dismiss();
		onFinishedListener.onFinished();
	}
}
