package com.syrario.igcmobilemover.print;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.syrario.igcmobilemover.ui.PVOReportPreviewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Collects drawing operations page by page and writes them out as a PDF file. Coordinates are PDF
 * points with 0,0 at the bottom left of the page (see ReportHelper.convertYPosition). The writer
 * starts on its first page; newPage adds the next one.
 */
public class PDFWriter {

	private int pageWidth;
	private int pageHeight;
	private Pages pages = new Pages();
	private Stream currentPage;
	private String fontSubtype = "Type1";
	private String fontName = "Helvetica";
	/**
	 * Base font names and subtypes of the fonts used, in the order of their /F1, /F2, ... names.
	 */
	private ArrayList<String> fontNames = new ArrayList<String>();
	private ArrayList<String> fontSubtypes = new ArrayList<String>();
	private ArrayList<Dictionary> imageDictionaries = new ArrayList<Dictionary>();
	private ArrayList<Stream> imageStreams = new ArrayList<Stream>();

	public PDFWriter(int width, int height) {
		pageWidth = width;
		pageHeight = height;
		newPage();
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	public Pages getPages() {
		return pages;
	}

	public void newPage() {
		currentPage = pages.addPage();
	}

	/**
	 * Sets the font of the text added after it, e.g. ("Type1", "Helvetica-Bold").
	 */
	public void setFont(String subtype, String baseFont) {
		fontSubtype = subtype;
		fontName = baseFont;
	}

	public void addLine(int x1, int y1, int x2, int y2) {
		currentPage.addContent(x1 + " " + y1 + " m " + x2 + " " + y2 + " l S\n");
	}

	/**
	 * x, y is the lower left corner.
	 */
	public void addRectangle(int x, int y, int width, int height) {
		currentPage.addContent(x + " " + y + " " + width + " " + height + " re S\n");
	}

	/**
	 * Writes the lines one under the other, one font size apart, the first with its baseline at
	 * x, y, in the current font and the paint's colour; lineThrough strikes each line through.
	 */
	public void addText(int x, int y, int fontSize, String[] lines, boolean lineThrough, Paint paint) {
		if (!fontNames.contains(fontName)) {
			fontNames.add(fontName);
			fontSubtypes.add(fontSubtype);
		}
		int fontNumber = fontNames.indexOf(fontName) + 1;
		int color = paint.getColor();
		String rgb = number(Color.red(color) / 255f) + " " + number(Color.green(color) / 255f) + " "
				+ number(Color.blue(color) / 255f);

		StringBuilder sb = new StringBuilder();
		sb.append("q ").append(rgb).append(" rg ").append(rgb).append(" RG\n");
		sb.append("BT /F").append(fontNumber).append(' ').append(fontSize).append(" Tf ")
				.append(fontSize).append(" TL ").append(x).append(' ').append(y).append(" Td\n");
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append("T* ");
			}
			sb.append('(').append(escape(lines[i])).append(") Tj\n");
		}
		sb.append("ET\n");
		if (lineThrough) {
			boolean bold = fontName.endsWith("Bold");
			for (int i = 0; i < lines.length; i++) {
				float lineY = y - i * fontSize + fontSize * 0.3f;
				float width = HelveticaGlyphs.getWordWidth(lines[i], fontSize, bold);
				sb.append(x).append(' ').append(number(lineY)).append(" m ").append(number(x + width))
						.append(' ').append(number(lineY)).append(" l S\n");
			}
		}
		sb.append("Q\n");
		currentPage.addContent(sb.toString());
	}

	/**
	 * Draws the bitmap stretched to width by height with its lower left corner at x, y.
	 */
	public void addImage(int x, int y, int width, int height, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgb = new byte[w * h * 3];
		for (int i = 0; i < pixels.length; i++) {
			rgb[i * 3] = (byte) Color.red(pixels[i]);
			rgb[i * 3 + 1] = (byte) Color.green(pixels[i]);
			rgb[i * 3 + 2] = (byte) Color.blue(pixels[i]);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(rgb);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		String data = new String(compressed.toByteArray(), StandardCharsets.ISO_8859_1);

		Dictionary image = new Dictionary();
		image.addContent("/Type /XObject\n/Subtype /Image\n/Width " + w + "\n/Height " + h
				+ "\n/ColorSpace /DeviceRGB\n/BitsPerComponent 8\n/Filter /FlateDecode\n/Length " + data.length() + "\n");
		Stream imageData = new Stream();
		imageData.addContent(data);
		imageData.addContent("\n");
		imageDictionaries.add(image);
		imageStreams.add(imageData);

		currentPage.addContent("q " + width + " 0 0 " + height + " " + x + " " + y + " cm /Im" + imageStreams.size() + " Do Q\n");
	}

	/**
	 * Writes the document to PVOReportPreviewActivity.reportLocation, where the report preview
	 * reads it. Objects: 1 catalog, 2 page tree, 3 resources, then the fonts, the images, and a
	 * page dictionary followed by its content stream for each page.
	 */
	public void writePDFToFile() {
		ArrayList<String> objects = new ArrayList<String>();
		int firstFont = 4;
		int firstImage = firstFont + fontNames.size();
		int firstPage = firstImage + imageStreams.size();

		Dictionary catalog = new Dictionary();
		catalog.addContent("/Type /Catalog\n/Pages 2 0 R\n");
		objects.add(catalog.toPDFString());

		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.getNumPages(); i++) {
			kids.append(i > 0 ? " " : "").append(firstPage + i * 2).append(" 0 R");
		}
		pages.clear();
		pages.addContent("/Type /Pages\n/Kids [" + kids + "]\n/Count " + pages.getNumPages() + "\n");
		objects.add(pages.toPDFString());

		StringBuilder fontRefs = new StringBuilder();
		StringBuilder imageRefs = new StringBuilder();
		ArrayList<String> fontObjects = new ArrayList<String>();
		for (int i = 0; i < fontNames.size(); i++) {
			fontRefs.append(" /F").append(i + 1).append(' ').append(firstFont + i).append(" 0 R");
			Dictionary fontDictionary = new Dictionary();
			fontDictionary.addContent("/Type /Font\n/Subtype /" + fontSubtypes.get(i) + "\n/BaseFont /" + fontNames.get(i)
					+ "\n/Encoding /WinAnsiEncoding\n");
			fontObjects.add(fontDictionary.toPDFString());
		}
		for (int i = 0; i < imageStreams.size(); i++) {
			imageRefs.append(" /Im").append(i + 1).append(' ').append(firstImage + i).append(" 0 R");
		}
		Dictionary resources = new Dictionary();
		resources.addContent("/ProcSet [/PDF /Text /ImageC]\n/Font <<" + fontRefs + " >>\n/XObject <<" + imageRefs + " >>\n");
		objects.add(resources.toPDFString());
		objects.addAll(fontObjects);
		for (int i = 0; i < imageStreams.size(); i++) {
			objects.add(imageDictionaries.get(i).toPDFString() + imageStreams.get(i).toPDFString());
		}

		for (int i = 0; i < pages.getNumPages(); i++) {
			Dictionary page = new Dictionary();
			page.addContent("/Type /Page\n/Parent 2 0 R\n/MediaBox [0 0 " + pageWidth + " " + pageHeight
					+ "]\n/Resources 3 0 R\n/Contents " + (firstPage + i * 2 + 1) + " 0 R\n");
			objects.add(page.toPDFString());
			// Every operation ends with a line break, so the stream's text less its keywords is
			// the data, and its last line break ends it before endstream.
			String content = pages.getPage(i).toPDFString();
			Dictionary contentDictionary = new Dictionary();
			contentDictionary.addContent("/Length " + (content.length() - "stream\nendstream\n".length()) + "\n");
			objects.add(contentDictionary.toPDFString() + content);
		}

		StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.size()];
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("endobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<<\n/Size ").append(objects.size() + 1).append("\n/Root 1 0 R\n>>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");

		File file = new File(PVOReportPreviewActivity.reportLocation);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// One char per byte, so the offsets counted in chars above are byte offsets.
				out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
			} finally {
				out.close();
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Text for a PDF string: every character in WinAnsiEncoding, with \ ( ) escaped.
	 */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = HelveticaGlyphs.toWinAnsi(text.charAt(i));
			if (c == '\\' || c == '(' || c == ')') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static String number(float value) {
		return String.format(Locale.US, "%.3f", value);
	}
}
