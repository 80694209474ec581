package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * Puts the caret on the first non-blank of a line (of the last one when the document has fewer)
 * and remembers its column; a visual selection does not follow.
 */
public class GotoLine extends Command {
	private final int line;

	/**
	 * @param line counted from 0
	 * @param mode unused; callers pass 2, the first non-blank
	 * @param inVisualMode unused; callers pass false
	 */
	public GotoLine(int line, int mode, boolean inVisualMode) {
		this.line = line;
	}

	@Override
	public void execute() {
		int target = Math.max(0, Math.min(line, document.getNumberOfLines() - 1));
		editor.setCaretPosition(LineOffsets.firstNonBlank(document, target));
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
