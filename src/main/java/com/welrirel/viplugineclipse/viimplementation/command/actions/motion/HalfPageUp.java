package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * Ctrl-U: scrolls up half a page per count and moves the caret up as many lines.
 */
public class HalfPageUp extends PageMotion {

	public HalfPageUp(int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		int lines = Math.max(1, visibleLines(editor) / 2) * _counter;
		if (caretLine() > 0) {
			scrollAndMove(editor.getTopIndex() - lines, caretLine() - lines);
		}
	}
}
