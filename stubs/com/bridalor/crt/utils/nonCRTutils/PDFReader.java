/*
 * Stand-in for Radaee PDF's reader view (PDFReader, placed by the app in this package; a native
 * renderer, not served by any registry here). Written from its caller, the report preview: it
 * shows the opened stand-in Document as one white sheet per page, "Page 1 of N" and so on, one
 * under the other.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.radaee.pdf.Document;

public class PDFReader extends ScrollView {
    /** The reader's listener type; the preview passes none. */
    public interface PDFReaderListener {
    }

    private final LinearLayout pages;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public void PDFOpen(Document doc, boolean lockResize, PDFReaderListener listener) {
        pages.removeAllViews();
        int count = doc != null && doc.IsOpened() ? doc.GetPageCount() : 0;
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 1; i <= count; i++) {
            TextView page = new TextView(getContext());
            page.setBackgroundColor(Color.WHITE);
            page.setTextColor(Color.BLACK);
            page.setGravity(Gravity.CENTER);
            page.setText("Page " + i + " of " + count);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width * 11 / 8);
            params.setMargins(16, 16, 16, 16);
            pages.addView(page, params);
        }
    }
}
