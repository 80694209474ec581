package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Puts a register counter times (p, P) in one edit. Whole lines go below or above the caret line
 * and the caret goes to the first non-blank of the first put line; other text goes after or
 * before the caret, which ends on the last put character.
 */
public class PutBuffer extends Command {

	private final String register;
	private final boolean after;
	private final int counter;

	public PutBuffer(String register, boolean after, int counter) {
		this.register = register == null ? "1" : register;
		this.after = after;
		this.counter = Math.max(1, counter);
	}

	@Override
	public void execute() {
		TextBuffer buffer = YankBufferHandler.getInstance().getBuffer(register.toLowerCase());
		if (buffer == null || buffer.getText().length() == 0) {
			return;
		}
		// the document's own line delimiter replaces those the text was yanked with
		String delimiter = TextBuffer.getLineDelimiter(document);
		String text = buffer.getText().replaceAll("\\r\\n|\\r|\\n", delimiter);
		int caret = editor.getCaretPosition();
		Line line = document.getLineOfOffset(caret);

		if (buffer.getFullLines()) {
			if (!TextBuffer.endsWithLineDelimiter(text)) {
				text += delimiter;
			}
			String lines = text.repeat(counter);
			int offset = after ? line.getOffsetEnd() : line.getOffset();
			int firstLine = offset;
			if (after && line.getDelimiter().length() == 0) {
				// Below a last line without a delimiter: the delimiter moves to the front.
				int trailing = lines.endsWith("\r\n") ? 2 : 1;
				lines = delimiter + lines.substring(0, lines.length() - trailing);
				firstLine += delimiter.length();
			}
			document.replace(offset, 0, lines);
			editor.setCaretPosition(firstLine);
			new GotoLine(document.getLinePosOfOffset(firstLine), 2, false).execute();
		} else {
			String characters = text.repeat(counter);
			int offset = caret;
			if (after && caret < line.getOffsetEndWithoutDelimiter()) {
				offset++;
			}
			document.replace(offset, 0, characters);
			editor.setCaretPosition(offset + characters.length() - 1);
		}
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
