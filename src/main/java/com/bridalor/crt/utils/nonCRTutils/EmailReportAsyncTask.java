/*
 * Emails a stored report in the background. An Options object assembled through its Builder
 * supplies the addresses, subject and body. onPreExecute checks them and shows a progress dialog,
 * and doInBackground loads the report and, for HTML mail, hands it to PrintReportAdapter along
 * with a staged progress listener. onPostExecute turns the returned string into a callback: null
 * or empty means success, and any other text is the error passed to onError. A failed check calls
 * onError directly and cancels the task, so the dialog is never shown in that case.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.utils.CRTUtils;

import java.util.Arrays;
import java.util.List;

public class EmailReportAsyncTask extends AsyncTask<Void, Integer, String>
{
    /**
     * Plain holder for the mail settings; the enclosing task reads its fields directly and only
     * Builder writes them.
     */
    public static class Options
    {
        private String senderName;
        private String senderEmail;
        private String hqName;
        private String hqEmail;
        private String subject;
        private String body;
        private boolean isHTML;
        private List<String> reportsToUpload;

        public static class Builder
        {
            /**
             * Every setter mutates this one instance, so build() returns the same object each time
             * and later setter calls still change it.
             */
            private Options options;

            public Builder() { options = new Options(); }

            public Builder setSenderName(String senderName)
            {
                options.senderName = senderName;
                return this;
            }
            public Builder setSenderEmail(String senderEmail)
            {
                options.senderEmail = senderEmail;
                return this;
            }
            public Builder setHqName(String hqName)
            {
                options.hqName = hqName;
                return this;
            }
            public Builder setHqEmail(String hqEmail)
            {
                options.hqEmail = hqEmail;
                return this;
            }
            public Builder setSubject(String subject)
            {
                options.subject = subject;
                return this;
            }
            public Builder setBody(String body)
            {
                options.body = body;
                return this;
            }
            public Builder setIsHTML(boolean isHTML)
            {
                options.isHTML = isHTML;
                return this;
            }

            /**
             * A null array stays null rather than becoming an empty list; a non-null array is
             * wrapped by Arrays.asList, which is fixed-size and backed by the caller's array.
             */
            public Builder setReportsToUpload(String[] reportsToUpload)
            {
                if(reportsToUpload == null)
                {
                    options.reportsToUpload = null;
                }
                else
                {
                    options.reportsToUpload = Arrays.asList(reportsToUpload);
                }
                return this;
            }

            public Options build() {return options;}
        }
    }
    /**
     * Gets at most one call per run, either from cancelWithError during validation or from
     * onPostExecute.
     */
    public interface OnCompletion
    {
        void onSuccess(String successMessage);
        void onError(String errorMessage);
    }


    private ProgressDialog progressDialog;

    private final Context context;
    private final Options emailOptions;
    private final ReportOption reportOption;
    private final int reportId;
    private final OnCompletion complete;
    /**
     * Passed through unchanged to the PDF email call.
     */
    private String reportXML;

    public EmailReportAsyncTask(Context context, Options emailOptions, ReportOption reportOption, int reportId, String reportXML, OnCompletion complete)
    {
        this.context = context;
        this.emailOptions = emailOptions;
        this.reportOption = reportOption;
        this.reportId = reportId;
        this.complete = complete;
        this.reportXML = reportXML;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // The to address is always required and the from address only when isHTML is false; for
        // example, isHTML false with an empty senderEmail yields "You must have a from and to
        // email address entered to email a report."
        if(CRTUtils.isStringNullOrEmpty(emailOptions.hqEmail) || (!emailOptions.isHTML && CRTUtils.isStringNullOrEmpty(emailOptions.senderEmail)))
        {
            cancelWithError(String.format("You must have a %sto email address entered to email a report.", (emailOptions.isHTML ? "" : "from and ")));
            return;
        }

        if(CRTUtils.isStringNullOrEmpty(emailOptions.subject))
        {
            cancelWithError("You must have a subject entered to email a report.");
            return;
        }

        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Emailing Report");
        progressDialog.setMessage("Emailing Report...");

        // HTML mail reports percentages through onProgressUpdate, so it gets a horizontal bar
        // whose "x/y" number label is hidden on API levels that support setProgressNumberFormat;
        // other mail gets a spinner.
        if(emailOptions.isHTML)
        {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) progressDialog.setProgressNumberFormat(null);
        }
        else
        {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        // Starts indeterminate; onProgressUpdate switches it to determinate on the first valid
        // percentage.
        progressDialog.setIndeterminate(true);
        // The user cannot dismiss it during the upload; it goes away only through
        // removeProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        // Loaded outside the try, so an exception here is not turned into an error string.
        CRTReport report = CRTReportDAO.getReport(context, reportId);
        try
        {
            // Built in both modes, so a failure here is reported as an error even when isHTML is
            // false.
            String emailsXML = ReportOptionXML.emailsToXML(emailOptions.senderName, emailOptions.senderEmail, emailOptions.hqName, emailOptions.hqEmail);

            if(emailOptions.isHTML)
            {
                // progress ranges: zip 0-15, upload 15-85, download 85-100
                PrintReportAdapter.EmailReportPdfsResult pdfsResult = PrintReportAdapter.emailReportPDFs(report, reportOption, reportXML, emailsXML, emailOptions.subject, emailOptions.body, emailOptions.reportsToUpload, new PrintReportAdapter.EmailReportPdfsProgress()
                {
                    // Shared by all three stage callbacks, so a percentage is published only when
                    // it differs from the last one sent, limiting UI updates to roughly one per
                    // percent.
                    private int lastProgressValue = -1;
                    @Override
                    public void zipProgressUpdate(long current, long total)
                    {
                        // Zip stage maps to 0–15; for example, 3 of 10 gives (int)(0.3 * 15) = 4.
                        int percent = (int)(((double)current / (double)total) * 15);
                        if(lastProgressValue != percent)
                        {
                            lastProgressValue = percent;
                            publishProgress(percent);
                        }
                    }

                    @Override
                    public void uploadProgressUpdate(long current, long total)
                    {
                        // Upload stage maps to 15–85; for example, 1 of 2 gives (int)(0.5 * 70 +
                        // 15) = 50.
                        int percent = (int)(((double)current / (double)total) * 70 + 15);
                        if(lastProgressValue != percent)
                        {
                            lastProgressValue = percent;
                            publishProgress(percent);
                        }
                    }

                    @Override
                    public void downloadProgressUpdate(long current, long total)
                    {
                        // Download stage maps to 85–100; 10 of 10 gives 100.
                        int percent = (int)(((double)current / (double)total) * 15 + 85);
                        if(lastProgressValue != percent)
                        {
                            lastProgressValue = percent;
                            publishProgress(percent);
                        }
                    }
                });

                // A failed result with no text gets the generic message, because a null or empty
                // return would otherwise be read as success.
                if(!pdfsResult.success())
                {
                    if(CRTUtils.isStringNullOrEmpty(pdfsResult.result()))
                    {
                        return "An unknown error occurred while trying to send the Email.";
                    }
                    else
                    {
                        return pdfsResult.result();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception becomes the returned error string, with the generic text as a fallback
            // when it has no message.
            String message = e.getLocalizedMessage();
            if(CRTUtils.isStringNullOrEmpty(message))
            {
                return "An unknown error occurred while trying to send the Email.";
            }
            return message;
        }

        // Null tells onPostExecute the send succeeded.
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);

        // Ignores empty varargs, null entries and values outside 0–100.
        if(values != null && values.length > 0 && values[0] != null && values[0] >= 0 && values[0] <= 100)
        {
            if(progressDialog.isIndeterminate())
            {
                progressDialog.setIndeterminate(false);
            }

            if(values[0] >= 0 && values[0] <= 100)
            {
                progressDialog.setProgress(values[0]);
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Dismissed first, so the dialog is gone before the callback runs.
        removeProgressDialog();

        if(complete != null)
        {
            // An empty string counts as success, the same as null.
            if(CRTUtils.isStringNullOrEmpty(result))
            {
                complete.onSuccess("Email successfully sent.");
            }
            else
            {
                complete.onError(result);
            }
        }
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        removeProgressDialog();
    }

    /**
     * AsyncTask uses this variant when the task is cancelled after doInBackground returns; both
     * variants only clear the dialog, so cancellation itself never reaches OnCompletion.
     */
    @Override
    protected void onCancelled(String result)
    {
        super.onCancelled(result);
        removeProgressDialog();
    }

    /**
     * The error is reported before cancel(true); once cancelled, onPostExecute is skipped, so the
     * caller hears about this run only once.
     */
    private void cancelWithError(String failMessage)
    {
        if(complete != null)
        {
            complete.onError(failMessage);
        }
        cancel(true);
    }

    /**
     * Nulling the reference lets the check in onPreExecute see no leftover dialog.
     */
    private void removeProgressDialog()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
