package com.welrirel.viplugineclipse.viimplementation.util;

/**
 * One line of a document. The length and the end offset include the line delimiter; the last line
 * of a document has an empty delimiter.
 */
public class Line {

	private final int offset;
	private final int length;
	private final String delimiter;

	public Line(int offset, int length, String delimiter) {
		this.offset = offset;
		this.length = length;
		this.delimiter = delimiter == null ? "" : delimiter;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getOffsetEnd() {
		return offset + length;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public int getLengthWithoutDelimiter() {
		return length - delimiter.length();
	}

	public int getOffsetEndWithoutDelimiter() {
		return offset + getLengthWithoutDelimiter();
	}
}
