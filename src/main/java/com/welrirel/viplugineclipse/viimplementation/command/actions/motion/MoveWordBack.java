package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.select.SelectWord;

/**
 * b, B: moves the caret to the start of the previous word or WORD, counter times.
 */
public class MoveWordBack extends MotionCommand {
	private final boolean bigWord;

	public MoveWordBack(int counter, boolean bigWord) {
		super(counter);
		this.bigWord = bigWord;
	}

	@Override
	public void execute() {
		editor.setCaretPosition(new SelectWord(_counter, false, bigWord, false).getMotionTarget());
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
	}
}
