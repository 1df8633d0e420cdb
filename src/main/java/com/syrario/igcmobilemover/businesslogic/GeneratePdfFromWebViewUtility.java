/*
 * Prints a WebView's content to a PDF file at the given path by handing the view's print adapter,
 * the page attributes and the completion callback to CRTPdfPrint. createPdfFile builds attributes
 * at 600 dpi with no margins and a page size chosen from pageSize. It runs the print on the UI
 * thread when the context is an Activity and on the calling thread otherwise.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.content.Context;
import android.print.CRTPdfPrint;
import android.print.PrintAttributes;
import android.webkit.WebView;

public class GeneratePdfFromWebViewUtility {
    private Context          context;
    private WebView          webView;
    private String           pdfFileLocation;
    private int              pageSize;
    private OnCompletion onCompletion;

    public GeneratePdfFromWebViewUtility(Context context, WebView webView, String pdfFileLocation, int pageSize, OnCompletion onCompletion) {
        this.context = context;
        this.webView = webView;
        this.pdfFileLocation = pdfFileLocation;
        this.pageSize = pageSize;
        this.onCompletion = onCompletion;
    }

    public void createPdfFile() {
        Runnable run = () -> {
            // A pageSize of 1 selects North American legal; any other value, including 0, gives
            // ISO A4.
            PrintAttributes printAttributes = new PrintAttributes.Builder()
                    .setMediaSize(pageSize == 1
                            ? PrintAttributes.MediaSize.NA_LEGAL
                            : PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                    .build();

            CRTPdfPrint mPDFPrint = new CRTPdfPrint(printAttributes);

            mPDFPrint.print(this.webView.createPrintDocumentAdapter(), this.pdfFileLocation, this.onCompletion);
        };

        // WebView methods must be called on the view's UI thread, so an Activity context is used
        // to post the work there.
        if (this.context instanceof Activity)
            ((Activity) context).runOnUiThread(run);
        else // this shouldn't happen but just in case
            run.run();
    }

    public interface OnCompletion extends com.bridalor.crt.utils.nonCRTutils.GeneratePdfFromWebViewUtility.OnCompletion {
        public void onSuccess(String msg);

        public void onError(String msg);
    }
}
