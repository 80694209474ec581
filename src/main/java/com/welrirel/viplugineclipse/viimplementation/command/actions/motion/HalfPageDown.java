package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * Ctrl-D: scrolls down half a page per count and moves the caret down as many lines.
 */
public class HalfPageDown extends PageMotion {

	public HalfPageDown(int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		int lines = Math.max(1, visibleLines(editor) / 2) * _counter;
		if (caretLine() < document.getNumberOfLines() - 1) {
			scrollAndMove(editor.getTopIndex() + lines, caretLine() + lines);
		}
	}
}
