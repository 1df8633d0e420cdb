package com.syrario.igcmobilemover.print;

/**
 * Content written between a begin and an end keyword, such as a dictionary's "<<" and ">>" or a
 * stream's "stream" and "endstream". Each keyword may have a line break before and after it.
 */
public class EnclosedContent extends Base {

	private String beginKeyword = "";
	private boolean newLineBeforeBegin = false;
	private boolean newLineAfterBegin = false;
	private String endKeyword = "";
	private boolean newLineBeforeEnd = false;
	private boolean newLineAfterEnd = false;
	private StringBuilder content = new StringBuilder();

	public void setBeginKeyword(String keyword, boolean newLineBefore, boolean newLineAfter) {
		beginKeyword = keyword;
		newLineBeforeBegin = newLineBefore;
		newLineAfterBegin = newLineAfter;
	}

	public void setEndKeyword(String keyword, boolean newLineBefore, boolean newLineAfter) {
		endKeyword = keyword;
		newLineBeforeEnd = newLineBefore;
		newLineAfterEnd = newLineAfter;
	}

	/**
	 * Appends text between the keywords. Binary data is passed as one char per byte (ISO-8859-1).
	 */
	public void addContent(String text) {
		content.append(text);
	}

	@Override
	public String toPDFString() {
		StringBuilder sb = new StringBuilder();
		if (newLineBeforeBegin) {
			sb.append('\n');
		}
		sb.append(beginKeyword);
		if (newLineAfterBegin) {
			sb.append('\n');
		}
		sb.append(content);
		if (newLineBeforeEnd) {
			sb.append('\n');
		}
		sb.append(endKeyword);
		if (newLineAfterEnd) {
			sb.append('\n');
		}
		return sb.toString();
	}

	@Override
	public void clear() {
		content.setLength(0);
	}
}
