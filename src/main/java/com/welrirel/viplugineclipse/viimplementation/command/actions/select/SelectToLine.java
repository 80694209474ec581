package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * [n]G and [n]gg: to the first non-blank of line n, or of the last line when there are fewer;
 * selects whole lines.
 */
public class SelectToLine extends MotionSelection {
	private final int lineNumber;

	/**
	 * @param lineNumber counted from 1
	 */
	public SelectToLine(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	@Override
	protected int findTarget(int from) {
		int line = Math.max(0, Math.min(lineNumber - 1, document.getNumberOfLines() - 1));
		return LineOffsets.firstNonBlank(document, line);
	}

	@Override
	public boolean isLinewise() {
		return true;
	}
}
