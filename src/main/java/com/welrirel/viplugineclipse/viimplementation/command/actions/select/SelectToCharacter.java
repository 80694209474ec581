package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * f, t: to the count-th occurrence of a character to the right in the line (f), or to just before
 * it (t); inclusive. Without such an occurrence the motion fails.
 */
public class SelectToCharacter extends MotionSelection {
	private final int count;
	private final char character;
	private final boolean find;

	/**
	 * @param find true for f, false for t
	 */
	public SelectToCharacter(int count, char character, boolean find) {
		this.count = count;
		this.character = character;
		this.find = find;
	}

	@Override
	protected int findTarget(int from) {
		int end = document.getLineOfOffset(from).getOffsetEndWithoutDelimiter();
		int found = 0;
		for (int i = from + 1; i < end; i++) {
			if (document.getCharAt(i) == character && ++found >= count) {
				return find ? i : i - 1;
			}
		}
		return FAILED;
	}

	@Override
	protected boolean isInclusive() {
		return true;
	}
}
