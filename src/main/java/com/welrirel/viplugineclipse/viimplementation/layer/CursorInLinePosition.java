package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;
import com.welrirel.viplugineclipse.viimplementation.util.Line;

/**
 * Remembers the caret's column, counted in characters from the line start, so that moves between
 * lines can keep it.
 */
public class CursorInLinePosition {
	private final EditorImplementation editor;
	private final DocumentAdapter document;
	private int column;

	public CursorInLinePosition(EditorImplementation editor, DocumentAdapter document) {
		this.editor = editor;
		this.document = document;
	}

	public void setCurrentCursorInLinePosition() {
		int caret = editor.getCaretPosition();
		column = caret - document.getLineOfOffset(caret).getOffset();
	}

	/**
	 * The offset at the remembered column in the given line, or its last character when the line
	 * is shorter.
	 */
	public int getPositionInLine(int lineIndex) {
		Line line = document.getLine(lineIndex);
		return Math.min(line.getOffset() + column, LineOffsets.lastCharacter(line));
	}
}
