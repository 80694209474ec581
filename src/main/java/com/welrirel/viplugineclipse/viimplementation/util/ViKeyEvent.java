package com.welrirel.viplugineclipse.viimplementation.util;

import java.io.Serializable;

/**
 * A key as the vi layer sees it: the character, the key code and the modifier mask. Serializable
 * because macros store their keys in the preferences.
 */
public class ViKeyEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final char keyChar;
	private final int keyCode;
	private final int modifiers;
	private transient boolean consumed = false;

	public ViKeyEvent(char keyChar, int keyCode, int modifiers) {
		this.keyChar = keyChar;
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}

	public char getKeyChar() {
		return keyChar;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getModifiers() {
		return modifiers;
	}

	public void consume() {
		consumed = true;
	}

	public boolean isConsumed() {
		return consumed;
	}
}
