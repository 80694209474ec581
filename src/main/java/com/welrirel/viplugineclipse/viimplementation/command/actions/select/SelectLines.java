package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;

/**
 * Selects whole lines from the caret's line down or up (j, k), or to the last or first line (G,
 * gg without a count). The motion keeps the remembered column for j and k and goes to the first
 * non-blank for G and gg.
 */
public class SelectLines extends MotionSelection {
	private final int count;
	private final boolean down;
	private final boolean toLastOrFirstLine;
	private final boolean motion;

	/**
	 * @param count going down, the number of lines including the caret's (j passes its count + 1);
	 *            going up, the number of lines above it
	 * @param direction 1 down, 0 up
	 * @param motion true for vi's motions, which fail (select nothing) when they should move and
	 *            there is no line to go to (j on the last line, 2dd there); false takes the lines
	 *            there are, as :s does for the caret's line
	 */
	public SelectLines(int count, int direction, boolean motion) {
		this.count = count;
		this.down = direction == 1;
		this.toLastOrFirstLine = false;
		this.motion = motion;
	}

	/**
	 * @param direction 1 to the last line (G), 0 to the first line (gg)
	 */
	public SelectLines(int direction, boolean motion) {
		this.count = 0;
		this.down = direction == 1;
		this.toLastOrFirstLine = true;
		this.motion = motion;
	}

	@Override
	protected int findTarget(int from) {
		int lastLine = document.getNumberOfLines() - 1;
		if (toLastOrFirstLine) {
			return LineOffsets.firstNonBlank(document, down ? lastLine : 0);
		}
		int line = document.getLinePosOfOffset(from);
		int lines = down ? count - 1 : count;
		int target = down ? Math.min(line + lines, lastLine) : Math.max(line - lines, 0);
		if (motion && lines > 0 && target == line) {
			return FAILED;
		}
		return viLayer.getCursorInLinePosition().getPositionInLine(target);
	}

	@Override
	public boolean isLinewise() {
		return true;
	}
}
