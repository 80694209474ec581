package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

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
		for (int i = 0; i < count && line < lastLine; i++) {
			while (line < lastLine && isEmpty(line)) {
				line++;
			}
			while (line < lastLine && !isEmpty(line)) {
				line++;
			}
		}
		int target = isEmpty(line) ? document.getLine(line).getOffset() : document.getLength();
		return target == from ? FAILED : target;
	}

	private boolean isEmpty(int line) {
		return document.getLine(line).getLengthWithoutDelimiter() == 0;
	}
}
