package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Selects the paragraph under the cursor in whole lines: ip the paragraph (or the blank lines the
 * cursor is on), ap also the blank lines after it (before it when none follow).
 */
public class SelectParagraph extends Command {
	private final int count;
	private final boolean inner;

	public SelectParagraph(int count, boolean inner) {
		this.count = count;
		this.inner = inner;
	}

	@Override
	public void execute() {
		int cursorLine = document.getLinePosOfOffset(VisualCursor.cursor(viLayer));
		Runs runs = new Runs() {
			protected int size() {
				return document.getNumberOfLines();
			}

			protected int kind(int index) {
				Line line = document.getLine(index);
				return document.getText(line.getOffset(), line.getLengthWithoutDelimiter()).trim().length() == 0 ? 0 : 1;
			}
		};
		int[] lines = inner ? runs.inner(cursorLine, count) : runs.around(cursorLine, count);
		Line first = document.getLine(lines[0]);
		Line last = document.getLine(lines[1]);
		selectionManager.setInternalSelection(first.getOffset(), last.getOffsetEnd() - first.getOffset());
	}
}
