package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * Runs of items of one kind (characters of a word, lines of a paragraph), as vi's text objects
 * count them. Kind 0 is blank.
 */
abstract class Runs {

	protected abstract int size();

	protected abstract int kind(int index);

	/**
	 * The inner object at index: count runs from the one at index on. Returns first and last index.
	 */
	int[] inner(int index, int count) {
		int first = runStart(index);
		int last = runEnd(index);
		for (int k = 1; k < count && last + 1 < size(); k++) {
			last = runEnd(last + 1);
		}
		return new int[] { first, last };
	}

	/**
	 * The object at index with the blanks after it, or before it when none follow; on blanks, the
	 * blanks and the object after them. A count takes in that many objects.
	 */
	int[] around(int index, int count) {
		int first = runStart(index);
		int last = first - 1;
		boolean onBlank = kind(index) == 0;
		for (int k = 0; k < count && last + 1 < size(); k++) {
			if (onBlank && kind(last + 1) == 0) {
				last = runEnd(last + 1);
			}
			if (last + 1 < size()) {
				last = runEnd(last + 1);
			}
			if (!onBlank && last + 1 < size() && kind(last + 1) == 0) {
				last = runEnd(last + 1);
			}
		}
		if (!onBlank && kind(last) != 0) {
			while (first > 0 && kind(first - 1) == 0) {
				first--;
			}
		}
		return new int[] { first, last };
	}

	private int runStart(int index) {
		int i = index;
		while (i > 0 && kind(i - 1) == kind(index)) {
			i--;
		}
		return i;
	}

	private int runEnd(int index) {
		int i = index;
		while (i + 1 < size() && kind(i + 1) == kind(index)) {
			i++;
		}
		return i;
	}
}
