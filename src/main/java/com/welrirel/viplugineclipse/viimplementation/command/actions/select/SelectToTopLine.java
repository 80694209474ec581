package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * H: to the first non-blank of the top line in view; selects whole lines.
 */
public class SelectToTopLine extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		return LineOffsets.firstNonBlank(document, editor.getTopIndex());
	}

	@Override
	public boolean isLinewise() {
		return true;
	}
}
