package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

/**
 * Selects the word (iw, iW) or the word with its white space (aw, aW) under the cursor, within its
 * line. A word is a run of word characters or a run of separators; a WORD is a run of non-blanks.
 */
public class SelectFullWord extends Command {
	private final int count;
	private final boolean bigWord;
	private final boolean inner;

	/**
	 * @param inner true for iw/iW; false for aw/aW, which SelectWord hands on to this class
	 */
	public SelectFullWord(int count, boolean bigWord, boolean inner) {
		this.count = count;
		this.bigWord = bigWord;
		this.inner = inner;
	}

	@Override
	public void execute() {
		int cursor = VisualCursor.cursor(viLayer);
		Line line = document.getLineOfOffset(cursor);
		final String text = document.getText(line.getOffset(), line.getLengthWithoutDelimiter());
		if (text.length() == 0) {
			selectionManager.setInternalSelection(cursor, 0);
			return;
		}
		final WordSeparatorUtils separators = viLayer.getWordSeparatorUtils();
		Runs runs = new Runs() {
			protected int size() {
				return text.length();
			}

			protected int kind(int index) {
				char c = text.charAt(index);
				if (Character.isWhitespace(c)) {
					return 0;
				}
				return bigWord || !separators.isWordEnding(c, false) ? 1 : 2;
			}
		};
		int index = Math.min(cursor - line.getOffset(), text.length() - 1);
		int[] word = inner ? runs.inner(index, count) : runs.around(index, count);
		selectionManager.setInternalSelection(line.getOffset() + word[0], word[1] - word[0] + 1);
	}
}
