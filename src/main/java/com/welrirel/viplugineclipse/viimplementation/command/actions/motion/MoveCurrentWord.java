/*
 * Searches for the word under or after the caret as a whole-word regular expression, forward or
 * backward. It highlights every match and moves the caret to the next one. The pattern is also
 * stored as the last search, even when no match is found.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.HighlightWord;
import com.welrirel.viplugineclipse.viimplementation.search.Search;
import com.welrirel.viplugineclipse.viimplementation.search.SearchFactory;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.WordSeparatorUtils;

public class MoveCurrentWord extends MotionCommand{
	private final boolean _forward;

	public MoveCurrentWord(int counter, boolean forward) {
		super(counter);
		_forward = forward;
	}

	public void execute() {
		Search search = SearchFactory.getRegExpSearch();
		String text = document.get();

		String word = getWord(text, editor.getCaretPosition());
		if (word == null) {
			return;
		}
		search.setLastSearch("\\b" + word + "\\b");

		Region result;
		if (_forward) {
			result = search.search(text, "\\b" + word + "\\b", Search.Direction.FORWARD, Search.Mode.NEXT, editor.getCaretPosition());
		} else {
			result = search.search(text, "\\b" + word + "\\b", Search.Direction.BACKWARD, Search.Mode.NEXT, editor.getCaretPosition());
		}
		if (result != null) {
			new HighlightWord("\\b" + word + "\\b", true).execute();
			editor.setCaretPosition(result.getOffset());
		}
	}

	/**
	 * Example: in "foo bar" with the caret on the space at 3, skipToken gives 4. The start scan
	 * stops at the space and yields 4, and the end scan runs to the end of the text and yields 7,
	 * so the word is "bar".
	 */
	private String getWord(String text, int cursorPos) {
		// If the caret is not on a word character, the first word character at or after it is
		// used. If there is none, there is no word and null is returned.
		int pos = skipToken(text, cursorPos);
		if (pos >= text.length() || !WordSeparatorUtils.isWordCharacter(text.charAt(pos))) {
			return null;
		}
		int start = getWordStart(text, pos);
		int end = getWordEnd(text, pos);
		return text.substring(start, end);
	}

	/**
	 * Scans left from the character before cursorPos and returns 0 when the word begins the text.
	 */
	private int getWordStart(String text, int cursorPos) {
		for (int i = cursorPos-1; i>=0; i--) {
			if (! WordSeparatorUtils.isWordCharacter(text.charAt(i))) return i + 1;
		}
		return 0;
	}

	private int getWordEnd(String text, int cursorPos) {
		for (int i = cursorPos+1; i < text.length(); i++) {
			if (! WordSeparatorUtils.isWordCharacter(text.charAt(i))) return i;
		}
		return text.length();
	}

	/**
	 * Returns cursorPos unchanged when no word character follows it, which getWord then rejects.
	 */
	private int skipToken(String text, int cursorPos) {
		int pos = cursorPos;
		for (int i = cursorPos; i < text.length(); i++) {
			if (WordSeparatorUtils.isWordCharacter(text.charAt(i))) {
				pos=i; break;
			}
		}
		return pos;
	}

}
