package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Replace mode: the typed character overwrites the one at the caret, which stays in front of it
 * (the caller moves it on). At a line end it is inserted; a newline inserts a line break and puts
 * the caret at the start of the new line.
 */
public class ReplaceModeCharEntered extends Command {

	private final char character;

	public ReplaceModeCharEntered(char character) {
		this.character = character;
	}

	@Override
	public void execute() {
		int caret = editor.getCaretPosition();
		if (character == '\n' || character == '\r') {
			String delimiter = TextBuffer.getLineDelimiter(document);
			document.replace(caret, 0, delimiter);
			editor.setCaretPosition(caret + delimiter.length());
			return;
		}
		Line line = document.getLineOfOffset(caret);
		int length = caret < line.getOffsetEndWithoutDelimiter() ? 1 : 0;
		document.replace(caret, length, String.valueOf(character));
		editor.setCaretPosition(caret);
	}
}
