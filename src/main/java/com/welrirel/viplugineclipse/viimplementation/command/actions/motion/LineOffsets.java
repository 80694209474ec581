package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Offsets inside a line where vi puts its cursor.
 */
public class LineOffsets {

	/**
	 * The first character of the line that is not a blank; on a blank line its last character.
	 */
	public static int firstNonBlank(DocumentAdapter document, int lineIndex) {
		Line line = document.getLine(lineIndex);
		int end = line.getOffsetEndWithoutDelimiter();
		for (int i = line.getOffset(); i < end; i++) {
			char c = document.getCharAt(i);
			if (c != ' ' && c != '\t') {
				return i;
			}
		}
		return lastCharacter(line);
	}

	/**
	 * Whether the line has no characters but its delimiter.
	 */
	public static boolean isEmpty(DocumentAdapter document, int lineIndex) {
		return document.getLine(lineIndex).getLengthWithoutDelimiter() == 0;
	}

	/**
	 * The last character of the line, or its start when it is empty.
	 */
	public static int lastCharacter(Line line) {
		return Math.max(line.getOffset(), line.getOffsetEndWithoutDelimiter() - 1);
	}

	/**
	 * The nearest place where the cursor may sit in command mode: inside the document and not
	 * after the last character of its line.
	 */
	public static int validCursor(DocumentAdapter document, int pos) {
		pos = Math.max(0, Math.min(pos, document.getLength()));
		return Math.min(pos, lastCharacter(document.getLineOfOffset(pos)));
	}
}
