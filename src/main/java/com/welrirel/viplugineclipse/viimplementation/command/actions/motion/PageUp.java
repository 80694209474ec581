package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

/**
 * Ctrl-B: scrolls up a page (two lines stay in view) per count; the caret goes to the new bottom
 * line when it is below it.
 */
public class PageUp extends PageMotion {

	public PageUp(int counter) {
		super(counter);
	}

	@Override
	public void execute() {
		int visible = visibleLines(editor);
		int top = Math.max(0, editor.getTopIndex() - Math.max(1, visible - 2) * _counter);
		scrollAndMove(top, Math.min(caretLine(), top + visible - 1));
	}
}
