package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.MatchBrace;

/**
 * %: to the bracket matching the one at or after the cursor (or the next #if/#else/#endif), as
 * MatchBrace finds it; inclusive.
 */
public class SelectToMatchBrace extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		if (document.getLength() == 0) {
			return FAILED;
		}
		// MatchBrace moves the caret; it is put back, with the view, once the target is known.
		int caret = editor.getCaretPosition();
		int top = editor.getTopIndex();
		editor.setCaretPosition(from);
		new MatchBrace(false).execute();
		int target = editor.getCaretPosition();
		editor.setCaretPosition(caret);
		editor.scrollToLine(top);
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		return target == from ? FAILED : target;
	}

	@Override
	protected boolean isInclusive() {
		return true;
	}
}
