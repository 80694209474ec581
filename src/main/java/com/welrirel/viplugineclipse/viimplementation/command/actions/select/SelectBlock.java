package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects the block around the cursor: a( i( a{ i{ a[ i[ with the count-th enclosing pair of
 * brackets, a" i" a' i' with the quoted string on the cursor's line. "a" takes the brackets or
 * quotes in (and after quotes the white space behind them), "i" only what is between them. Without
 * a block nothing is selected.
 */
public class SelectBlock extends Command {
	private final int count;
	private final boolean inner;
	private final char open;
	private final char close;

	public SelectBlock(int count, boolean inner, char open, char close) {
		this.count = count;
		this.inner = inner;
		this.open = open;
		this.close = close;
	}

	@Override
	public void execute() {
		int cursor = VisualCursor.cursor(viLayer);
		selectionManager.setInternalSelection(cursor, 0);
		if (document.getLength() == 0) {
			return;
		}
		cursor = Math.min(cursor, document.getLength() - 1);
		if (open == close) {
			selectQuotes(cursor);
		} else {
			selectBrackets(cursor);
		}
	}

	private void selectBrackets(int cursor) {
		String text = document.get();
		int start = findOpen(text, cursor);
		int end = start < 0 ? -1 : findClose(text, start);
		if (end < 0) {
			return;
		}
		if (!inner) {
			selectionManager.setInternalSelection(start, end + 1 - start);
			return;
		}
		start++;
		// As in vi, a bracket that ends its line leaves that line break out, and a closing bracket
		// with only blanks before it on its own line leaves its line out.
		Line startLine = document.getLineOfOffset(start);
		if (start == startLine.getOffsetEndWithoutDelimiter() && startLine.getDelimiter().length() > 0) {
			start = startLine.getOffsetEnd();
		}
		Line endLine = document.getLineOfOffset(end);
		if (endLine.getOffset() >= start && text.substring(endLine.getOffset(), end).trim().length() == 0) {
			end = endLine.getOffset();
		}
		selectionManager.setInternalSelection(start, Math.max(0, end - start));
	}

	private int findOpen(String text, int cursor) {
		int depth = 0;
		int level = count;
		for (int i = text.charAt(cursor) == close ? cursor - 1 : cursor; i >= 0; i--) {
			char c = text.charAt(i);
			if (c == close) {
				depth++;
			} else if (c == open) {
				if (depth > 0) {
					depth--;
				} else if (--level == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private int findClose(String text, int start) {
		int depth = 0;
		for (int i = start + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == open) {
				depth++;
			} else if (c == close) {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	private void selectQuotes(int cursor) {
		Line line = document.getLineOfOffset(cursor);
		String text = document.getText(line.getOffset(), line.getLengthWithoutDelimiter());
		int index = cursor - line.getOffset();
		List<Integer> quotes = new ArrayList<Integer>();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == open && (i == 0 || text.charAt(i - 1) != '\\')) {
				quotes.add(i);
			}
		}
		// Quotes pair up from the line start. After an odd number of quotes the cursor is inside a
		// string or on its closing quote; after an even number the next string is taken.
		int pair = 0;
		while (pair < quotes.size() && quotes.get(pair) < index) {
			pair++;
		}
		if (pair % 2 == 1) {
			pair--;
		}
		if (pair + 1 >= quotes.size()) {
			return;
		}
		int start = quotes.get(pair);
		int end = quotes.get(pair + 1) + 1;
		// A count above 1 takes the quotes in, as vi does.
		if (inner && count < 2) {
			start++;
			end--;
		} else if (!inner) {
			int blanksEnd = end;
			while (blanksEnd < text.length() && Character.isWhitespace(text.charAt(blanksEnd))) {
				blanksEnd++;
			}
			if (blanksEnd > end) {
				end = blanksEnd;
			} else {
				while (start > 0 && Character.isWhitespace(text.charAt(start - 1))) {
					start--;
				}
			}
		}
		selectionManager.setInternalSelection(line.getOffset() + start, end - start);
	}
}
