package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

/**
 * e, E: to the end of the word or WORD, count times; inclusive.
 */
public class SelectToWordEnd extends MotionSelection {
	private final int count;
	private final boolean bigWord;
	private final boolean stopBeforeSeparators;

	/**
	 * @param stopBeforeSeparators true makes e stop before a run of separators instead of taking
	 *            the run as a word (WordSeparatorUtils' narrower end); the factory passes false,
	 *            which is vi's e
	 */
	public SelectToWordEnd(int count, boolean bigWord, boolean stopBeforeSeparators) {
		this.count = count;
		this.bigWord = bigWord;
		this.stopBeforeSeparators = stopBeforeSeparators;
	}

	@Override
	protected int findTarget(int from) {
		String text = document.get();
		WordSeparatorUtils words = viLayer.getWordSeparatorUtils();
		int pos = from;
		for (int i = 0; i < count && pos < text.length(); i++) {
			int end = bigWord ? words.getEndOfCurrentWORD(text, pos)
					: words.getEndOfCurrentWord(text, pos, !stopBeforeSeparators, true);
			if (end <= pos) {
				break;
			}
			pos = end;
		}
		return pos == from ? FAILED : pos;
	}

	@Override
	protected boolean isInclusive() {
		return true;
	}
}
