package com.syrario.igcmobilemover;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Stand-in for the WebView renderer, which Robolectric (the host here) does not have; named in
 * robolectric.properties. A file page finishes loading as soon as it is loaded, and the page
 * prints as plain PDF pages of the requested size carrying the page's text; no layout or script runs.
 */
@Implements(WebView.class)
public class ShadowPrintingWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("file:"))
            performSuccessfulPageLoadClientCallbacks();
        else
            performNoPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter() {
        return createPrintDocumentAdapter("default");
    }

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(final String name) {
        final String url = getLastLoadedUrl();
        return new PrintDocumentAdapter() {
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
                PrintAttributes.MediaSize size = attributes.getMediaSize();
                PDRectangle box = new PDRectangle(size.getWidthMils() * 72 / 1000f, size.getHeightMils() * 72 / 1000f);
                try (PDDocument pdf = new PDDocument(); FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    String html = new String(Files.readAllBytes(new File(url.replaceFirst("^file://", "").replaceFirst("\\?.*", "")).toPath()), "UTF-8");
                    String text = html.replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                            .replaceAll("[^\\x20-\\x7e]", " ").replaceAll("\\s+", " ").trim();
                    int perLine = (int) (box.getWidth() - 72) / 6, perPage = (int) (box.getHeight() - 72) / 14;
                    PDType1Font helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                    int start = 0;
                    do {
                        PDPage page = new PDPage(box);
                        pdf.addPage(page);
                        try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                            content.beginText();
                            content.setFont(helvetica, 10);
                            content.newLineAtOffset(36, box.getHeight() - 36);
                            for (int line = 0; line < perPage && start < text.length(); line++, start += perLine) {
                                content.showText(text.substring(start, Math.min(text.length(), start + perLine)));
                                content.newLineAtOffset(0, -14);
                            }
                            content.endText();
                        }
                    } while (start < text.length());
                    pdf.save(out, CompressParameters.NO_COMPRESSION);
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception e) {
                    callback.onWriteFailed(e.toString());
                }
            }
        };
    }
}
