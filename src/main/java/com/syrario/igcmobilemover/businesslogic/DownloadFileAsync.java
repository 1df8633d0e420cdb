/*
 * Downloads one HTTP or HTTPS resource to a local file on a background thread and reports progress
 * to an optional ProgressBar and TextView. doInBackground takes two URIs, source then destination,
 * streams the body in 4096-byte chunks and publishes a percentage only when the server reported a
 * length. onProgressUpdate turns that percentage back into kilobytes using the shared fileSize
 * field. onPostExecute sets the final status text and calls the listener. The task can also be
 * driven directly by calling doInBackground, with null views and listener.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.SecureRandom;
import java.text.NumberFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadFileAsync extends AsyncTask<URI, Integer, Boolean> {

    private final TextView textView;
    private final ProgressBar progressBar;
    private final OnFinishedListener onFinishedListener;
    private String fileName;
    /**
     * Holds the response's content length, or -1 when the server sends none; the UI thread reads
     * it to turn percentages into kilobytes.
     */
    private long fileSize;
    private final Context context; 
    private final NumberFormat numberFormatter;
    /**
     * When non-empty, this label replaces the destination file name in the status text.
     */
    private String _prefixLabel;

    public DownloadFileAsync(Context _context, ProgressBar progressBar, TextView textView, OnFinishedListener onFinishedListener, String prefixLabel) {
        this.progressBar = progressBar;
        this.textView = textView;
        this.onFinishedListener = onFinishedListener;
        this.context = _context;
        numberFormatter = NumberFormat.getIntegerInstance();
        _prefixLabel = prefixLabel;
    }

    public static interface OnFinishedListener {

        public void onFinish();
    }

    @Override
    protected Boolean doInBackground(URI... files) {
        // Returns false before touching either URI when BusinessRulesPVO reports no usable
        // connection.
        if (!BusinessRulesPVO.haveNetworkConnection(context, true, false))
            return false;

        if (files == null) {
            throw new NullPointerException();
        }

        // files[0] is the source and files[1] the destination; any further URIs are ignored.
        if (files.length < 2) {
        	throw new IllegalArgumentException("Two URIs must be specified.  A source and destination.");
        }

        OutputStream output = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) files[0].toURL().openConnection();

	        if (connection instanceof HttpsURLConnection) {
		        // explicit TLS context with the default trust managers
		        SSLContext sc = SSLContext.getInstance("TLS");
		        sc.init(null, null, new SecureRandom());
		        ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
	        }

	        connection.connect();

			// might be -1: server did not report the length
            fileSize = connection.getContentLength();

            // On a non-200 status this returns false before the output stream is opened, so the
            // destination file is not created.
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    String message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
					return false;
            }

            // download the file
            input = connection.getInputStream();
            File destFile = new File(files[1]);
            this.fileName = destFile.getName();
            output = new FileOutputStream(destFile);

            if (progressBar != null) {
                // setMax is posted to the view's thread because this method runs off the UI
                // thread.
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(100);
                    }
                });
            }

            byte data[] = new byte[4096];
            int count;
            long total = 0;

            while ((count = input.read(data)) != -1) {
                if (isCancelled()) {
                    input.close();
                    // a cancelled download has no result
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileSize > 0) {
	                // The multiplication happens in long before dividing, e.g. 2048 of 8192 bytes
	                // gives 204800 / 8192 = 25.
	                int completion = (int) (total * 100 / fileSize);
                    publishProgress(new Integer[] { completion });
				}
                output.write(data, 0, count);

            }

            return true;
        } catch (IOException e) {
            return false;
        }  catch (Exception e) {
            // Any other failure, such as a bad URI or the cast of a non-HTTP connection, also
            // yields false.
            return false;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        if(progressBar != null) {
			if (textView != null) {
				progressBar.setProgress(progress[0]);
			}
		}

        if (textView != null) {
            // For a progress of 25 and a fileSize of 8192, this gives 25 * 8192 / 100 / 1024 = 2,
            // so the text reads "2KB of 8KB.".
            textView.setText("Downloading " + ((_prefixLabel != null && !_prefixLabel.isEmpty()) ? _prefixLabel : fileName) + ": " + numberFormatter.format(progress[0] * fileSize / 100 / 1024) + "KB of "
                    + numberFormatter.format(fileSize / 1024) + "KB.");
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

		// This runs for any result, so a failed download shows the same text as a successful one.
		if(textView != null) {
            textView.setText("Downloaded " + ((_prefixLabel != null && !_prefixLabel.isEmpty()) ? _prefixLabel : fileName) + ".");
		}						

		// The listener receives no result value.
		if(onFinishedListener != null)
			onFinishedListener.onFinish();

        
    }
}
