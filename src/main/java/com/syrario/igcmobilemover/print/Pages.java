package com.syrario.igcmobilemover.print;

import java.util.ArrayList;

/**
 * The document's page tree: the /Pages dictionary and the content stream of each page, in order.
 * The last page is the one being drawn on.
 */
public class Pages extends Dictionary {

	private ArrayList<Stream> pageContents = new ArrayList<Stream>();

	public Stream addPage() {
		Stream page = new Stream();
		pageContents.add(page);
		return page;
	}

	public Stream getPage(int index) {
		return pageContents.get(index);
	}

	public int getNumPages() {
		return pageContents.size();
	}
}
