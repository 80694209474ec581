/*
 * Walks down line by line from the cursor's line to find the offset where the } motion ends, which
 * MotionSelection turns into a selection.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * }: to the empty line after the count-th paragraph, or to the end of the document; exclusive.
 */
public class SelectToNextBlankLine extends MotionSelection {
	private final int count;

	public SelectToNextBlankLine(int count) {
		this.count = count;
	}

	@Override
	protected int findTarget(int from) {
		int lastLine = document.getNumberOfLines() - 1;
		int line = document.getLinePosOfOffset(from);
		// Each step skips empty lines, then the paragraph's lines, stopping on the next empty line
		// or at the last line.
		for (int i = 0; i < count && line < lastLine; i++) {
			while (line < lastLine && LineOffsets.isEmpty(document, line)) {
				line++;
			}
			while (line < lastLine && !LineOffsets.isEmpty(document, line)) {
				line++;
			}
		}
		// Ending on a non-empty last line means no blank line followed, so the target is the
		// document's end.
		int target = LineOffsets.isEmpty(document, line) ? document.getLine(line).getOffset()
				: document.getLength();
		// A motion that would not move fails, as for } on an empty last line with the cursor at
		// its start.
		return target == from ? FAILED : target;
	}
}
