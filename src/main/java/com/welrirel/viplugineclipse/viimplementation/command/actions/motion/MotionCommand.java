package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * A command that moves the caret, repeated by its counter.
 */
public abstract class MotionCommand extends Command {

	protected int _counter;

	public MotionCommand(int counter) {
		_counter = counter;
	}
}
