package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;

import org.eclipse.swt.SWT;

/**
 * Inserts text at the caret counter times (0 counts as once) in one edit and puts the caret after
 * it. The text is read as typed keys: backspace and delete remove a character before or after,
 * and a newline becomes the document's line delimiter.
 */
public class InsertString extends Command {

	private static final char BACKSPACE = SWT.BS;
	private static final char DELETE = SWT.DEL;

	private final String text;
	private final int counter;

	public InsertString(String text, int counter) {
		this.text = text == null ? "" : text;
		this.counter = Math.max(1, counter);
	}

	@Override
	public void execute() {
		int start = editor.getCaretPosition();
		int end = start;
		String delimiter = TextBuffer.getLineDelimiter(document);
		StringBuilder inserted = new StringBuilder();

		for (int n = 0; n < counter; n++) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == BACKSPACE) {
					int length = inserted.length();
					if (length > 0) {
						inserted.setLength(inserted.toString().endsWith(delimiter) ? length - delimiter.length()
								: length - 1);
					} else if (start > 0) {
						start--;
					}
				} else if (c == DELETE) {
					if (end < document.getLength()) {
						end++;
					}
				} else if (c == '\n' && (i == 0 || text.charAt(i - 1) != '\r')) {
					inserted.append(delimiter);
				} else {
					inserted.append(c);
				}
			}
		}

		if (start < end || inserted.length() > 0) {
			document.replace(start, end - start, inserted.toString());
		}
		editor.setCaretPosition(start + inserted.length());
	}
}
