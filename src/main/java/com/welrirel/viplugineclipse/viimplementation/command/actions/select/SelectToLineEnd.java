/*
 * Gives MotionSelection the target for $ through findTarget, and isInclusive returns true so the
 * target character is taken in.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * $: to the last character of the line count - 1 lines down; inclusive.
 */
public class SelectToLineEnd extends MotionSelection {
	private final int count;

	public SelectToLineEnd(int count) {
		this.count = count;
	}

	@Override
	protected int findTarget(int from) {
		int line = Math.min(document.getLinePosOfOffset(from) + Math.max(count, 1) - 1, document.getNumberOfLines() - 1);
		return LineOffsets.lastCharacter(document.getLine(line));
	}

	@Override
	protected boolean isInclusive() {
		return true;
	}
}
