package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.util.Line;

public class MoveRight extends MotionCommand {
	
	public static final int STOP_AT_LASTCHAR = 0;
	public static final int STOP_AFTER_LASTCHAR = 1;
	public static final int JUMP_TO_NEXT_LINE = 2;
	
	private final int _mode;
	
	public MoveRight(int counter, int mode) {
		super(counter);
		_mode = mode;
	}

	public void execute() {
		if (document.isEmpty()) return;
		int cursorPos = editor.getCaretPosition();
		if (viLayer.isInVisualBlockMode()) cursorPos = editor.getBlockSelectionEndPoint();

		// Capped at the last offset in the document, or after it for STOP_AFTER_LASTCHAR.
		int newPos = Math.min(cursorPos+_counter, document.getLength() - (_mode == STOP_AFTER_LASTCHAR ? 0 : 1));
		Line startLine = document.getLineOfOffset(cursorPos);

		if (_mode == JUMP_TO_NEXT_LINE) { // make cursor jump to next line
			int endLinePos = document.getLinePosOfOffset(newPos);
			Line endLine = document.getLine(endLinePos);
			int delimiterPos = endLine.getOffsetEndWithoutDelimiter();
			int delimiterLength = endLine.getDelimiter().length();
			// The last line has no next line, so the caret may stay inside its delimiter.
			if (endLinePos != document.getNumberOfLines()-1) { //if we expect the caret at the beginning of the next line and this is not the last line in the document
				if (newPos >= delimiterPos && newPos < delimiterPos+delimiterLength) {
					newPos = document.getLine(endLinePos+1).getOffset();
				} 
			}
		} else if (_mode == STOP_AT_LASTCHAR) { // stop at last character
			int end = startLine.getOffsetEndWithoutDelimiter();
			if (startLine.getLengthWithoutDelimiter() != 0) --end; // only on empty lines you can go to the delimiter
			// On "abc\n" starting at offset 0, end is 3 and then 2, so the caret stops on 'c'.
			// STOP_AFTER_LASTCHAR allows 3.
			newPos = Math.min(newPos, end);
		} else { //STOP_AFTER_LASTCHAR
			int end = startLine.getOffsetEndWithoutDelimiter();
			newPos = Math.min(newPos, end);
		} 

		editor.setCaretPosition(newPos);
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
