package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * M: to the first non-blank of the middle line of those in view; selects whole lines.
 */
public class SelectToMiddleLine extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		int top = editor.getTopIndex();
		return LineOffsets.firstNonBlank(document, top + (bottomLine(editor, document) - top) / 2);
	}

	@Override
	public boolean isLinewise() {
		return true;
	}

	/**
	 * The last line in view, or the document's last line when the view shows less.
	 */
	static int bottomLine(EditorImplementation editor, DocumentAdapter document) {
		int bottom = Math.min(editor.getBottomIndex(), document.getNumberOfLines() - 1);
		return Math.max(bottom, editor.getTopIndex());
	}
}
