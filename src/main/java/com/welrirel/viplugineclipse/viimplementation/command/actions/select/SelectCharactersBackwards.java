package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * h, left arrow: count characters to the left, not past the line's start; exclusive.
 */
public class SelectCharactersBackwards extends MotionSelection {
	private final int count;

	public SelectCharactersBackwards(int count) {
		this.count = count;
	}

	@Override
	protected int findTarget(int from) {
		int target = Math.max(from - count, document.getLineOfOffset(from).getOffset());
		return target >= from ? FAILED : target;
	}
}
