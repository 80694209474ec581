package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * F, T: to the count-th occurrence of a character to the left in the line (F), or to just after it
 * (T); exclusive. Without such an occurrence the motion fails.
 */
public class SelectToCharacterBackward extends MotionSelection {
	private final int count;
	private final char character;
	private final boolean find;

	/**
	 * @param find true for F, false for T
	 */
	public SelectToCharacterBackward(int count, char character, boolean find) {
		this.count = count;
		this.character = character;
		this.find = find;
	}

	@Override
	protected int findTarget(int from) {
		int start = document.getLineOfOffset(from).getOffset();
		int found = 0;
		for (int i = from - 1; i >= start; i--) {
			if (document.getCharAt(i) == character && ++found >= count) {
				return find ? i : i + 1;
			}
		}
		return FAILED;
	}
}
