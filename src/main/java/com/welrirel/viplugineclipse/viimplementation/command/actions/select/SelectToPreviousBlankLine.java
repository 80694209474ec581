package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * {: to the empty line before the count-th paragraph back, or to the start of the document;
 * exclusive.
 */
public class SelectToPreviousBlankLine extends MotionSelection {
	private final int count;

	public SelectToPreviousBlankLine(int count) {
		this.count = count;
	}

	@Override
	protected int findTarget(int from) {
		int line = document.getLinePosOfOffset(from);
		for (int i = 0; i < count && line > 0; i++) {
			while (line > 0 && LineOffsets.isEmpty(document, line)) {
				line--;
			}
			while (line > 0 && !LineOffsets.isEmpty(document, line)) {
				line--;
			}
		}
		int target = document.getLine(line).getOffset();
		return target == from ? FAILED : target;
	}
}
