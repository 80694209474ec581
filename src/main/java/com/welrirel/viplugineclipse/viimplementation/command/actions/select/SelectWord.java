package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

/**
 * w, W, b, B: to the start of the next or previous word or WORD, count times; exclusive. As a text
 * object (aw, aW) it selects the word with its white space through SelectFullWord.
 */
public class SelectWord extends MotionSelection {
	private final int count;
	private final boolean forward;
	private final boolean bigWord;
	private final boolean textObject;

	/**
	 * Where the last of the count steps started; w's operator stops at the end of that line.
	 */
	private int lastStepStart;

	public SelectWord(int count, boolean forward, boolean bigWord, boolean textObject) {
		this.count = count;
		this.forward = forward;
		this.bigWord = bigWord;
		this.textObject = textObject;
	}

	@Override
	public void execute() {
		if (textObject) {
			new SelectFullWord(count, bigWord, false).execute();
		} else {
			super.execute();
		}
	}

	@Override
	protected int findTarget(int from) {
		String text = document.get();
		WordSeparatorUtils words = viLayer.getWordSeparatorUtils();
		int pos = from;
		lastStepStart = from;
		for (int i = 0; i < count; i++) {
			int next;
			if (forward) {
				if (pos >= text.length()) {
					break;
				}
				next = bigWord ? words.getNextWORD(text, pos) : words.getNextWord(text, pos);
			} else {
				next = previous(words, text, pos);
			}
			if (next < 0 || next == pos) {
				break;
			}
			lastStepStart = pos;
			pos = next;
		}
		return pos == from ? FAILED : pos;
	}

	/**
	 * The previous word's start before pos; the text gets a blank after it for a pos at its end,
	 * and a step that does not move is tried again from one place earlier.
	 */
	private int previous(WordSeparatorUtils words, String text, int pos) {
		String t = pos >= text.length() ? text + " " : text;
		for (int p = pos; p > 0; p--) {
			int start = bigWord ? words.getPreviousWORD(t, p) : words.getPreviousWord(t, p);
			if (start < pos) {
				return start;
			}
		}
		return 0;
	}

	/**
	 * vi: when the last word that w moves over ends its line, the operator stops at the line end
	 * instead of taking the line break.
	 */
	@Override
	protected Region getSelection(int from, int to) {
		if (forward && document.getLinePosOfOffset(to) > document.getLinePosOfOffset(lastStepStart)) {
			int end = document.getLineOfOffset(lastStepStart).getOffsetEndWithoutDelimiter();
			return new Region(from, Math.max(0, end - from));
		}
		return super.getSelection(from, to);
	}
}
