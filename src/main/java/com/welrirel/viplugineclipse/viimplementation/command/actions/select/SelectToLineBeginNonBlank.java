package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * ^: to the first non-blank of the line; exclusive.
 */
public class SelectToLineBeginNonBlank extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		return LineOffsets.firstNonBlank(document, document.getLinePosOfOffset(from));
	}
}
