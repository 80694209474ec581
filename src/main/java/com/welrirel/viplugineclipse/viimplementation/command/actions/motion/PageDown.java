package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * Ctrl-F: scrolls down a page (two lines stay in view) per count; the caret goes to the new top
 * line, or to the last line at the end.
 */
public class PageDown extends PageMotion {

	public PageDown(int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		int top = editor.getTopIndex() + Math.max(1, visibleLines(editor) - 2) * _counter;
		scrollAndMove(top, top);
	}
}
