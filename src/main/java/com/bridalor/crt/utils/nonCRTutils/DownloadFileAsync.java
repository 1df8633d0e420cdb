/*
 * Downloads the resource at one URI into the local file named by a second URI on a background
 * thread, then shows progress and the result on an optional ProgressBar and TextView and calls an
 * optional listener. doInBackground sets fileName and fileSize, and onProgressUpdate and
 * onPostExecute read them later on the UI thread. DownloadHTMLReports also calls doInBackground
 * directly and synchronously, with no views or listener, and uses only its Boolean result.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridalor.crt.utils.CRTUtils;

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

    private String fileName;
    /**
     * Content length from the response, or -1 when the server sends none; the KB text is computed
     * from it.
     */
    private long fileSize;
    private final ProgressBar progressBar;
    private final TextView textView;
    private final OnFinishedListener onFinishedListener;
    private final Context context;
    private final NumberFormat numberFormatter;
    /**
     * Shown in status text in place of fileName when it is neither null nor empty.
     */
    private String _prefixLabel;

    public DownloadFileAsync(Context context, ProgressBar progressBar, TextView textView, OnFinishedListener onFinishedListener, String prefixLabel){
        this.progressBar = progressBar;
        this.textView = textView;
        this.onFinishedListener = onFinishedListener;
        this.context = context;
        this.numberFormatter = NumberFormat.getIntegerInstance();

        this._prefixLabel = prefixLabel;
    }

    public interface OnFinishedListener{
        void onFinish();
    }

    @Override
    protected Boolean doInBackground( URI... uris ) {
        // The network check runs before the argument checks, so with no connection the task
        // returns false even for bad arguments.
        if (!CRTUtils.haveNetworkConnection(context, true, false)) return false;
        if (uris == null) throw new NullPointerException();
        // uris[0] is the download source and uris[1] the destination file; any further URIs are
        // ignored.
        if (uris.length < 2) throw new IllegalArgumentException("Two URIs must be specified.  A source and destination.");

        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;

        try {

            // A URI whose connection is not an HttpURLConnection throws ClassCastException here,
            // which the generic catch turns into false.
            connection = (HttpURLConnection) uris[0].toURL().openConnection();

            if (connection instanceof HttpsURLConnection) {
                // A TLS context initialised with null key and trust managers uses the platform's
                // default managers, and its socket factory is set on this connection.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, null, new SecureRandom());
                HttpsURLConnection secureConnection = (HttpsURLConnection)connection;
                secureConnection.setSSLSocketFactory(context.getSocketFactory());
            }

            connection.connect();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileSize = connection.getContentLength();

            // check for successful response
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String message = "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                return false;
            }

            // download the file
            input = connection.getInputStream();

            // File(URI) accepts only an absolute file: URI; any other form throws
            // IllegalArgumentException and the task returns false.
            File fileDestination = new File(uris[1]);
            fileName = fileDestination.getName();
            output = new FileOutputStream(fileDestination);

            if (progressBar != null){
                // set the progress bar's max value through a posted runnable
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(100);
                    }
                });
            }

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileSize > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileSize));
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            return false;
        } catch (Exception ex){
            return false;
        } finally {
            // Output is closed before input, close failures are ignored, and the connection is
            // disconnected on every exit path, including cancellation.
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
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        // The bar is updated only when a text view is also set, so a bar without a text view keeps
        // its starting value.
        if (progressBar != null && textView != null) {
            progressBar.setProgress(progress[0]);
        }
        if (textView != null) {
            // Integer arithmetic on longs: progress 25 and fileSize 204800 give 25*204800/100/1024
            // = 50, shown as "50KB of 200KB."
            textView.setText("Downloading " + (_prefixLabel == null || _prefixLabel.isEmpty() ? fileName : _prefixLabel) + ": " + numberFormatter.format(progress[0] * fileSize / 100 / 1024) + "KB of " + numberFormatter.format(fileSize / 1024) + "KB.");
        }
    }

    @Override
    protected void onPostExecute( Boolean result ) {
        if (textView != null) {
            // Boolean.TRUE.equals treats a null result the same as false.
            if (Boolean.TRUE.equals(result))
                textView.setText("Downloaded " + (_prefixLabel == null || _prefixLabel.isEmpty() ? fileName : _prefixLabel) + ".");
            else
                textView.setText("Download of " + (_prefixLabel == null || _prefixLabel.isEmpty() ? fileName : _prefixLabel) + " failed.");
        }
        // The listener is called after both a successful and a failed download.
        if (onFinishedListener != null)
            onFinishedListener.onFinish();
    }
}
