/*
 * Downloads a zip archive from the first URI, copies one entry of it into a ".part" file next to
 * the second URI's path, and renames that file into place only after the whole entry has been
 * read. doInBackground runs off the UI thread and reports running byte totals through
 * publishProgress. onProgressUpdate then drives the progress bar and a "KB of KB" label, and
 * onPostExecute shows the outcome and calls the OnFinishedListener. fileName and fileSize are
 * written in the background and read by those UI callbacks.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DownloadZippedFileAsync extends AsyncTask<URI, Integer, Boolean> {
    /**
     * When non-empty, this text replaces the file name in the status label.
     */
    private String _prefixLabel;
    private String fileName;
    /**
     * First holds the HTTP Content-Length and is later replaced by the entry's uncompressed size.
     * Either value is -1 when the server or archive does not supply it.
     */
    private long fileSize;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final OnFinishedListener onFinishedListener;
    private final Context context;
    private final NumberFormat numberFormatter;

    public DownloadZippedFileAsync(Context context, ProgressBar progressBar, TextView textView, OnFinishedListener onFinishedListener, String prefix) {
        super();

        this.progressBar = progressBar;
        this.textView = textView;
        this.onFinishedListener = onFinishedListener;
        this.context = context;
        // Locale integer format used to group the KB figures in the label, for example 12,345.
        this.numberFormatter = NumberFormat.getIntegerInstance();
        this._prefixLabel = prefix;
    }

    @Override
    protected Boolean doInBackground(URI... uris) {
        // The network check comes before the argument checks, so with no connection even a null
        // uris array yields false rather than an exception.
        if (!BusinessRulesPVO.haveNetworkConnection(this.context, true, false))
            return false;

        if (uris == null)
            throw new NullPointerException();

        // uris[0] is the download source and uris[1] the destination file; any further URIs are
        // ignored.
        if (uris.length < 2)
            throw new IllegalArgumentException("Two URIs must be specified.  A source and destination.");

        boolean result = false;
        HttpURLConnection connection = null;
        ZipInputStream input = null;

        try {
            URL url = new URL(ServerAddress.of(uris[0].toString()));
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, new java.security.SecureRandom()); //The default SSLContext is sufficient for connections with trusted certificate authority
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
            }
            connection.connect();
            this.fileSize = connection.getContentLength();
            // File(URI) accepts only absolute file: URIs; any other URI throws
            // IllegalArgumentException, the generic catch absorbs it, and the task returns false.
            File file = new File(uris[1]);
            // This name, not the archive's contents, decides which entry the switch below
            // extracts.
            this.fileName = file.getName();

            //server can return failure codes at the http level
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String error = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                Log.e("DownloadZippedFileAsync", error);
                return false;
            }

            InputStream temp_inputStream = connection.getInputStream();
            input = new ZipInputStream(new BufferedInputStream(temp_inputStream, 1024 * 1024));

            // Writing to a ".part" sibling means an existing destination file is only replaced by
            // the rename at the end, after a complete copy.
            File partFile = new File(file.getPath() + ".part");
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(partFile), 1024 * 1024);

            try {
                byte data[] = new byte[1024 * 1024];
                ZipEntry ze;
                // Pricing.db takes the entry named Pricing.sqlite3 and Miles.db takes the first
                // entry. Any other name returns false, even though the temporary file has
                // already been opened.
                switch (this.fileName) {
                    case "Pricing.db":

                        // If no entry is named Pricing.sqlite3 the loop ends with ze null, the
                        // getSize call below throws, and the catch leaves the result false.
                        while ((ze = input.getNextEntry()) != null) {
                            if (ze.getName().equals("Pricing.sqlite3"))
                                break;
                        }
                        break;
                    case "Miles.db":
                        // Takes whatever entry comes first; an empty archive gives null and ends
                        // the same way as an unmatched Pricing.db.
                        ze = input.getNextEntry();
                        break;
                    default:
                        return false;
                }

                this.fileSize = (int) ze.getSize();
                // setMax has to run on the UI thread, so it is posted to the bar instead of called
                // from this background thread.
                this.progressBar.post(new Runnable() {
                    public void run() {
                        DownloadZippedFileAsync.this.progressBar.setMax((int) fileSize);
                    }
                });
                int count;
                int total = 0;
                // As an example, reads of 40 bytes give totals of 40, 80 and 120, and only 120 is
                // published because 120/100 = 1 differs from 80/100 = 0.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // The total is published whenever it passes a multiple of 100. The final
                    // total is always published after the loop.
                    if (total / 100 != (total - count) / 100)
                        publishProgress(total);
                }

                output.flush();
                publishProgress(total);
            } finally {
                input.close();
                output.close();
            }

            // The result is the rename outcome, so a finished copy that cannot be moved still
            // reports failure and leaves the ".part" file behind.
            result = partFile.renameTo(file);
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            // Closing again here covers failures before the inner try, such as the
            // FileOutputStream failing to open, which would otherwise leave the zip stream open.
            try {
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            // Runs on every path, including the early returns for a bad status or an unknown file
            // name.
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The value is a byte count; integer division by 1024 turns 153600 into "150KB" in the
        // label.
        this.progressBar.setProgress(progress[0]);
        this.textView.setText("Downloading " + (_prefixLabel == null || _prefixLabel.isEmpty() ? fileName : _prefixLabel) + ": " + numberFormatter.format(progress[0] / 1024) + "KB of " + numberFormatter.format(fileSize / 1024) + "KB.");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        this.textView.setText((result ? "Downloaded " : "Failed to download ") + (_prefixLabel == null || _prefixLabel.isEmpty() ? fileName : _prefixLabel) + ".");
        // The listener is optional and receives the same result that chose the label text.
        if (this.onFinishedListener != null)
            this.onFinishedListener.onFinish(result);
    }

    public interface OnFinishedListener {
        public void onFinish(boolean result);
    }
}
