package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

/**
 * 0: to the first character of the line; exclusive.
 */
public class SelectToLineBegin extends MotionSelection {

	@Override
	protected int findTarget(int from) {
		return document.getLineOfOffset(from).getOffset();
	}
}
