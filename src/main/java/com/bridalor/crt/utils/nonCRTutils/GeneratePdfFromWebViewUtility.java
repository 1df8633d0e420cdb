/*
 * Renders a WebView's content to a PDF file at a given path. createPdfFile builds print attributes
 * and passes the WebView's print adapter, the target path and the completion callback to
 * CRTPdfPrint. The work runs on the UI thread when the context is an Activity, and otherwise
 * directly on the caller's thread.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.app.Activity;
import android.content.Context;
import android.print.CRTPdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;

public class GeneratePdfFromWebViewUtility
{
    public interface OnCompletion
    {
        void onSuccess(String successMessage);
        void onError(String errorMessage);
    }

    private Context context;
    private WebView webView;
    private String pdfFileLocation;
    /**
     * 1 selects US Legal; any other value selects ISO A4.
     */
    private int pageSize;
    private OnCompletion onCompletion;

    public GeneratePdfFromWebViewUtility(Context context, WebView webView, String pdfFileLocation, int pageSize, OnCompletion onCompletion)
    {
        this.context = context;
        this.webView = webView;
        this.pdfFileLocation = pdfFileLocation;
        this.pageSize = pageSize;
        this.onCompletion = onCompletion;
    }

    public void createPdfFile()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // create print attributes
                PrintAttributes printAttrs = new PrintAttributes.Builder().setMediaSize(pageSize == 1 ? PrintAttributes.MediaSize.NA_LEGAL : PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

                // print
                CRTPdfPrint crtPdfPrint = new CRTPdfPrint(printAttrs);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
                // Success and failure are reported by CRTPdfPrint through onCompletion; this class
                // never calls it itself.
                crtPdfPrint.print(printAdapter, pdfFileLocation, onCompletion);
            }
        };

        // WebView must be used on the UI thread, so an Activity context posts the work there; with
        // any other context the caller must already be on that thread.
        if(context instanceof Activity)
        {
            Activity activity = (Activity) context;
            activity.runOnUiThread(runnable);
        }
        else
        {
            runnable.run();
        }

    }
}
