package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * l, space, right arrow: count characters to the right, not past the line's end; exclusive, so an
 * operator takes the character under the cursor.
 */
public class SelectCharacters extends MotionSelection {
	private final int count;

	public SelectCharacters(int count) {
		this.count = count;
	}

	@Override
	protected int findTarget(int from) {
		int target = Math.min(from + count, document.getLineOfOffset(from).getOffsetEndWithoutDelimiter());
		return target <= from ? FAILED : target;
	}
}
