package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * L: to the first non-blank of the bottom line in view; selects whole lines.
 */
public class SelectToBottomLine extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		return LineOffsets.firstNonBlank(document, SelectToMiddleLine.bottomLine(editor, document));
	}

	@Override
	public boolean isLinewise() {
		return true;
	}
}
