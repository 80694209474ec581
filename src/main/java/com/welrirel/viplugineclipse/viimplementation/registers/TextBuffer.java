package com.welrirel.viplugineclipse.viimplementation.registers;

import com.welrirel.viplugineclipse.DocumentAdapter;

import java.io.Serializable;

/**
 * The content of one register: its text and whether it holds whole lines. Whole lines always end
 * with a line delimiter.
 */
public class TextBuffer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text = "";
	private boolean fullLines = false;

	public TextBuffer() {
	}

	public TextBuffer(String text, boolean fullLines) {
		setText(text, fullLines);
	}

	public String getText() {
		return text;
	}

	public boolean getFullLines() {
		return fullLines;
	}

	public void setText(String text, boolean fullLines) {
		this.text = text == null ? "" : text;
		this.fullLines = fullLines;
	}

	/**
	 * Fills the register from outside text such as the clipboard: it holds whole lines when the
	 * text ends with a line delimiter.
	 */
	public void fill(String text, String documentText) {
		setText(text, endsWithLineDelimiter(text));
	}

	public static boolean endsWithLineDelimiter(String text) {
		return text != null && (text.endsWith("\n") || text.endsWith("\r"));
	}

	/**
	 * The delimiter of the document's first line, or the system's when the document has one line.
	 */
	public static String getLineDelimiter(DocumentAdapter document) {
		String delimiter = document.getLine(0).getDelimiter();
		return delimiter.length() > 0 ? delimiter : System.lineSeparator();
	}
}
