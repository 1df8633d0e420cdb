/*
 * Stand-in for Radaee PDF's com.radaee.pdf.Document (a native PDF renderer, not served by any
 * registry here). Written from its callers: it opens a PDF file by path (the password is not
 * used), tells whether it is open and how many pages it has, and closes it. Rendering is left to
 * the view that shows it.
 */
package com.radaee.pdf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private String path;
    private int pageCount;

    /** 0 when the file was opened; -1 when it cannot be read, -2 when it is not a PDF. */
    public int Open(String path, String password) {
        Close();
        byte[] data;
        try {
            data = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -2;
        }
        int pages = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            pages++;
        }
        this.path = path;
        this.pageCount = pages;
        return 0;
    }

    public void Close() {
        path = null;
        pageCount = 0;
    }

    public boolean IsOpened() {
        return path != null;
    }

    public int GetPageCount() {
        return pageCount;
    }

    /** The opened file, for the view that renders it; null when nothing is open. */
    public String GetPath() {
        return path;
    }
}
