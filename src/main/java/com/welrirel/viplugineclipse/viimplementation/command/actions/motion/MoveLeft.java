/*
 * Moves the caret left by the count. It either stops at the start of its line or, in jump mode,
 * crosses into earlier lines, but it never rests on a line delimiter except on an empty line.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveLeft extends MotionCommand {
	private final boolean jump;

	public MoveLeft(int counter, boolean jump) {
		super(counter);
		this.jump = jump;
	}

	public void execute() {
		if (document.isEmpty()) return;
		int cursorPos = editor.getCaretPosition();
		if (viLayer.isInVisualBlockMode()) cursorPos = editor.getBlockSelectionEndPoint();

		int newPos = Math.max(0, cursorPos-_counter);

		if (jump) { // make cursor jump to previous line
			int endLinePos = document.getLinePosOfOffset(newPos);
			Line endLine = document.getLine(endLinePos);
			int delimiterPos = endLine.getOffsetEndWithoutDelimiter();
			int delimiterLength = endLine.getDelimiter().length();
			// Example: for the line "ab\n" at offset 0, caret 3 and count 1 give 2, which is the
			// delimiter, so the caret goes to 1, on the b.
			if (newPos >= delimiterPos && newPos < delimiterPos+delimiterLength) {
				newPos = endLine.getOffsetEndWithoutDelimiter()-1;
				if (endLine.getLengthWithoutDelimiter() == 0) ++newPos; // an empty line keeps the cursor on its delimiter
			}
		} else { //stop at first char of Line
			int startLineOffset = document.getLineOfOffset(cursorPos).getOffset();
			newPos = Math.max(newPos,  startLineOffset);
		}

		editor.setCaretPosition(newPos);
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
