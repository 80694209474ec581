package com.welrirel.viplugineclipse.viimplementation.util;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

/**
 * Static helpers on text; shiftText also reads the current editor's tab width.
 */
public class TextUtils {

	/**
	 * Returns the index where the number under indexInLine starts, a leading minus included, or
	 * indexInLine itself when no digit is there.
	 */
	public static int getStartOfNumber(String lineText, int indexInLine) {
		int start = indexInLine;
		while (start > 0 && start <= lineText.length() && Character.isDigit(lineText.charAt(start - 1))) {
			start--;
		}
		if (start > 0 && start < lineText.length() && lineText.charAt(start - 1) == '-'
				&& Character.isDigit(lineText.charAt(start))) {
			start--;
		}
		return start;
	}

	/**
	 * Shifts a line by levels times shiftWidth columns to the right or left. The indentation is
	 * written with spaces when expandTab is set, else with tabs as wide as the current editor's
	 * tabs and spaces for the rest. Empty lines are not indented.
	 */
	public static String shiftText(String lineText, int levels, boolean left, int shiftWidth, boolean expandTab) {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		int tabWidth = layer != null && layer.getEditor().getTabWidth() > 0 ? layer.getEditor().getTabWidth() : shiftWidth;
		int indentEnd = 0;
		int columns = 0;
		while (indentEnd < lineText.length() && (lineText.charAt(indentEnd) == ' ' || lineText.charAt(indentEnd) == '\t')) {
			columns = lineText.charAt(indentEnd) == '\t' ? (columns / tabWidth + 1) * tabWidth : columns + 1;
			indentEnd++;
		}
		String rest = lineText.substring(indentEnd);
		if (!left && rest.trim().length() == 0) {
			return lineText;
		}
		columns = Math.max(0, columns + (left ? -levels : levels) * shiftWidth);
		StringBuilder indent = new StringBuilder();
		if (!expandTab) {
			for (int i = 0; i < columns / tabWidth; i++) {
				indent.append('\t');
			}
			columns = columns % tabWidth;
		}
		for (int i = 0; i < columns; i++) {
			indent.append(' ');
		}
		return indent + rest;
	}

	/**
	 * Returns the index of the first character at or after from that is not whitespace, or -1.
	 */
	public static int getFirstVisibleCharacter(String text, int from) {
		for (int i = Math.max(0, from); i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return i;
			}
		}
		return -1;
	}
}
