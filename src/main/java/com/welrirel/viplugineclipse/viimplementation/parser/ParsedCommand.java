package com.welrirel.viplugineclipse.viimplementation.parser;

/**
 * One parsed vi command: its count, the operation (such as "d" or "aw") and the motion that
 * follows an operation.
 */
public class ParsedCommand {

	private final int counter;
	private final boolean counterUsed;
	private final String operation;
	private final String modifier;

	/**
	 * A counter that was not typed is given as 1 with counterUsed false.
	 */
	public ParsedCommand(int counter, boolean counterUsed, String operation, String modifier) {
		this.counter = counter;
		this.counterUsed = counterUsed;
		this.operation = operation;
		this.modifier = modifier;
	}

	public int getCounter() {
		return counter;
	}

	public boolean isCounterUsed() {
		return counterUsed;
	}

	public String getOperation() {
		return operation;
	}

	public String getModifier() {
		return modifier;
	}
}
