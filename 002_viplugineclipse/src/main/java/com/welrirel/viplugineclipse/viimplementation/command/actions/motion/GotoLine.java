package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.select.VisualCursor;

/**
 * Puts the caret on a line (the last one when the document has fewer): at its start, at the
 * remembered column or on its first non-blank. In visual mode the selection follows.
 */
public class GotoLine extends Command {
	private final int line;
	private final int mode;
	private final boolean inVisualMode;

	/**
	 * @param line counted from 0
	 * @param mode 0 line start, 1 the remembered column, 2 the first non-blank
	 */
	public GotoLine(int line, int mode, boolean inVisualMode) {
		this.line = line;
		this.mode = mode;
		this.inVisualMode = inVisualMode;
	}

	@Override
	public void execute() {
		int target = Math.max(0, Math.min(line, document.getNumberOfLines() - 1));
		int pos;
		if (mode == 1) {
			pos = viLayer.getCursorInLinePosition().getPositionInLine(target);
		} else if (mode == 2) {
			pos = LineOffsets.firstNonBlank(document, target);
		} else {
			pos = document.getLine(target).getOffset();
		}
		if (inVisualMode) {
			pos = VisualCursor.caret(viLayer, pos);
		}
		editor.setCaretPosition(pos);
		if (mode != 1) {
			viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
		if (inVisualMode) {
			selectionManager.updateVisualSelection(editor.getCaretPosition());
		}
	}
}
