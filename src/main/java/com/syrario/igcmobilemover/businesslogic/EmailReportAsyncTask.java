/*
 * Checks the email options on the UI thread, then builds customer and recipient XML in the
 * background and sends a report, either as one email request or through a PDF zip, upload and
 * download sequence. Any failed check in onPreExecute calls onError and cancels the task, so
 * AsyncTask calls onCancelled instead of onPostExecute. doInBackground returns null on success or
 * an error message otherwise, and onPostExecute turns that into onSuccess or onError. PDF progress
 * is spread over one 0–100 scale, with 0–15 for zipping, 15–85 for uploading and 85–100 for
 * downloading, shown in a progress dialog.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.ReportOption;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import java.util.Arrays;
import java.util.List;

public class EmailReportAsyncTask extends AsyncTask<Void, Integer, String> {
    private final Context context;
    private final Options options;
    private final long customerId;
    private final OnCompletion complete;
    private final ReportOption reportOption;
    private final PVONavItems pvoNavItems;

    /**
     * Created at the end of onPreExecute and cleared by removeProgressDialog once the task
     * finishes or is cancelled.
     */
    private ProgressDialog progressDialog;

    public EmailReportAsyncTask(Context context, Options options, ReportOption reportOption, long customerId, PVONavItems pvoNavItems, OnCompletion complete) {
        this.context = context;
        this.options = options;
        this.reportOption = reportOption;
        this.customerId = customerId;
        this.complete = complete;
        this.pvoNavItems = pvoNavItems;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Returning here keeps the checks below from calling onError a second time.
        if (!BusinessRulesPVO.haveNetworkConnection(this.context)) {
            cancelWithError("Internet access is required to send emails.");
            return;
        }

        // HTML reports need only the customer address; other reports also need the agent address.
        // The message then reads "You must have a from and to email address entered…" for non-HTML
        // reports.
        if (AndroidUtils.isStringNullOrEmpty(this.options.customerEmail) || (!this.options.isHTML && AndroidUtils.isStringNullOrEmpty(this.options.agentEmail))) {
            cancelWithError(String.format("You must have a %sto email address entered to email a report.", this.options.isHTML ? "" : "from and "));
            return;
        }

        // A null or empty array passes, but any null or empty entry inside it stops the send.
        if (this.options.addlEmails != null && this.options.addlEmails.length > 0)
            for (String email : this.options.addlEmails)
                if (AndroidUtils.isStringNullOrEmpty(email)) {
                    cancelWithError("All email addresses must be entered to email a report.");
                    return;
                }

        if (AndroidUtils.isStringNullOrEmpty(this.options.subject)) {
            cancelWithError("You must have a subject entered to email a report.");
            return;
        }

        // Dismisses any dialog still showing before the field is given a new one.
        if (this.progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Emailing Report");
        progressDialog.setMessage("Emailing Report...");

        // HTML sends get a horizontal bar that can show the published percentages; other sends get
        // a spinner.
        if (this.options.isHTML) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // Passing null hides the "n/max" count and leaves only the percentage; this method
            // exists only from API 11.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                this.progressDialog.setProgressNumberFormat(null);
        } else
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The dialog starts indeterminate; onProgressUpdate switches it off once the first valid
        // value arrives.
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog cannot be dismissed while the send is running.
        progressDialog.setCancelable(false);

        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // This runs on the background thread, so the error is returned and onPostExecute
            // passes it to onError on the UI thread.
            if (!BusinessRulesPVO.haveNetworkConnection(this.context, false, false))
                return "Internet access is required to send emails.";

            String customerXML = CustomerXML.customerToXML(MMDatabaseHelper.getSurveyDb(), customerId, pvoNavItems, context, true);
            String emailsXML = ReportOptionXML.emailsToXML(options.agentName, options.agentEmail, options.customerName, options.customerEmail, options.addlEmails, options.ccEmails, options.bccEmails, this.context);

            String resultString = null;

            // Without HTML or document-library mode the server sends the report itself and returns
            // a text reply.
            if (!options.isHTML && !options.isDocLibrary) {
                byte[] byteArray = PrintReportAdapter.emailReport(reportOption, customerXML, emailsXML, options.subject, options.body);
                resultString = new String(byteArray);
                // The check is case-insensitive and needs "emailed successfully" with no "error"
                // anywhere. "Report emailed successfully" passes, while "Error: … emailed
                // successfully" is returned as an error.
                if (resultString.toLowerCase().contains("error") || !resultString.toLowerCase().contains("emailed successfully"))
                    return resultString;
            } else {
                // Taken whenever isHTML or isDocLibrary is set, and passes the listed report names
                // for upload.
                PrintReportAdapter.EmailReportPdfsResult result = PrintReportAdapter.emailReportPDFs(reportOption, customerXML, emailsXML, options.subject, options.body, options.reportsToUpload,
                        new PrintReportAdapter.EmailReportPdfsProgress() {
                            // Shared by all three callbacks so that each integer percentage is
                            // published once; starting at -1 lets the first 0 through.
                            private int lastProgressValue = -1;

                            @Override
                            public void zipProgressUpdate(long soFar, long total) {
                                // The zip phase fills 0–15, so half done gives 7.5, truncated to
                                // 7. A zero total gives NaN (cast to 0) or Infinity (cast to
                                // Integer.MAX_VALUE), and onProgressUpdate drops anything outside
                                // 0–100.
                                double progress = (double) soFar / (double) total;
                                progress *= 15;
                                int progressInt = (int) progress;
                                if (lastProgressValue != progressInt) {
                                    lastProgressValue = progressInt;
                                    publishProgress(progressInt);
                                }
                            }

                            @Override
                            public void uploadProgressUpdate(long soFar, long total) {
                                double progress = (double) soFar / (double) total;
                                // The upload phase fills 15–85, so half done gives 35 + 15 = 50.
                                progress *= 70;
                                progress += 15;
                                int progressInt = (int) progress;
                                if (lastProgressValue != progressInt) {
                                    lastProgressValue = progressInt;
                                    publishProgress(progressInt);
                                }
                            }

                            @Override
                            public void downloadProgressUpdate(long soFar, long total) {
                                double progress = (double) soFar / (double) total;
                                // The download phase fills 85–100, so a complete download gives
                                // 100.
                                progress *= 15;
                                progress += 85;
                                int progressInt = (int) progress;
                                if (lastProgressValue != progressInt) {
                                    lastProgressValue = progressInt;
                                    publishProgress(progressInt);
                                }
                            }
                        });
                // Uses the server's own message when one is present, otherwise a generic one.
                if (result == null || !result.success()) {
                    if (result != null && !AndroidUtils.isStringNullOrEmpty(result.result()))
                        return result.result();
                    return "An unknown error occurred while trying to send the Email.";
                }
            }

            // Null is the success signal that onPostExecute checks for.
            return null;
        } catch (Exception e) {
            // Exceptions become message strings, so the caller only ever receives text through
            // onError.
            String message = e.getLocalizedMessage();
            return AndroidUtils.isStringNullOrEmpty(message) ? "An unknown error occurred while trying to send the Email." : message;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // Only values from 0 to 100 are applied, and the first one also switches the dialog out of
        // indeterminate mode so the bar becomes visible.
        if (values != null && values.length > 0 && values[0] != null && values[0] >= 0 && values[0] <= 100) {
            if (this.progressDialog.isIndeterminate())
                this.progressDialog.setIndeterminate(false);

            if (values[0] >= 0 && values[0] <= 100)
                this.progressDialog.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The dialog is gone before the completion callback runs.
        removeProgressDialog();

        if (complete != null) {
            // Null or empty means success, matching the null that doInBackground returns when the
            // send works.
            if (AndroidUtils.isStringNullOrEmpty(result))
                complete.onSuccess("Email successfully sent.");
            else
                complete.onError(result);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        removeProgressDialog();
    }

    /**
     * super.onCancelled(s) calls onCancelled(), so removeProgressDialog runs twice; its null check
     * makes the second call do nothing.
     */
    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);

        removeProgressDialog();
    }

    /**
     * The error is reported before cancelling; called from onPreExecute, this stops the task
     * before doInBackground does any work.
     */
    private void cancelWithError(String error) {
        if (complete != null)
            complete.onError(error);
        this.cancel(true);
    }

    private void removeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // Clearing the field lets later checks see that no dialog exists.
        progressDialog = null;
    }

    public interface OnCompletion {
        public void onSuccess(String msg);

        public void onError(String msg);
    }

    /**
     * Fields are private but read directly by the enclosing task. build() returns the same
     * instance the Builder keeps editing, so setter calls made after build() still change it.
     */
    public static class Options {
        private String agentName;
        private String agentEmail;
        private String customerName;
        private String customerEmail;
        private String[] addlEmails;
        private String[] ccEmails;
        private String[] bccEmails;
        private String subject;
        private String body;
        private boolean isHTML;
        private boolean isDocLibrary;
        private List<String> reportsToUpload;

        public static class Builder {
            private Options options;

            public Builder() {
                options = new Options();
            }

            public Builder setAgentName(String agentName) {
                options.agentName = agentName;
                return this;
            }

            public Builder setAgentEmail(String agentEmail) {
                options.agentEmail = agentEmail;
                return this;
            }

            public Builder setCustomerName(String customerName) {
                options.customerName = customerName;
                return this;
            }

            public Builder setCustomerEmail(String customerEmail) {
                options.customerEmail = customerEmail;
                return this;
            }

            public Builder setAddlEmails(String[] addlEmails) {
                options.addlEmails = addlEmails;
                return this;
            }

            public Builder setCcEmails(String[] ccEmails) {
                options.ccEmails = ccEmails;
                return this;
            }

            public Builder setBccEmails(String[] bccEmails) {
                options.bccEmails = bccEmails;
                return this;
            }

            public Builder setSubject(String subject) {
                options.subject = subject;
                return this;
            }

            public Builder setBody(String body) {
                options.body = body;
                return this;
            }

            public Builder setIsHTML(boolean isHTML) {
                options.isHTML = isHTML;
                return this;
            }

            public Builder setIsDocLibrary(boolean isDocLibrary) {
                options.isDocLibrary = isDocLibrary;
                return this;
            }

            /**
             * Arrays.asList gives a fixed-size list backed by the passed array, so later writes to
             * that array show up in the list.
             */
            public Builder setReportsToUpload(String[] reportsToUpload) {
                if (reportsToUpload == null)
                    options.reportsToUpload = null;
                else
                    options.reportsToUpload = Arrays.asList(reportsToUpload);
                return this;
            }

            public Options build() {
                return options;
            }
        }
    }
}
