package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.EditorImplementation;

/**
 * Scrolls the view by lines and moves the caret with it, as vi's page and half-page commands do.
 */
public abstract class PageMotion extends MotionCommand {

	public PageMotion(int counter) {
		super(Math.max(1, counter));
	}

	/**
	 * The number of lines fully in view in editor, at least 1.
	 */
	public static int visibleLines(EditorImplementation editor) {
		return Math.max(1, editor.getBottomIndex() - editor.getTopIndex() + 1);
	}

	protected int caretLine() {
		return document.getLinePosOfOffset(editor.getCaretPosition());
	}

	/**
	 * Puts topLine at the top of the view and the caret on the first non-blank of caretLine, both
	 * kept inside the document.
	 */
	protected void scrollAndMove(int topLine, int caretLine) {
		int lastLine = document.getNumberOfLines() - 1;
		editor.scrollToLine(Math.max(0, Math.min(topLine, lastLine)));
		new GotoLine(caretLine, 2, false).execute();
	}
}
