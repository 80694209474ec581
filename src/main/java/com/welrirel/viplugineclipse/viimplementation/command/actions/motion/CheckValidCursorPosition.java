package com.welrirel.viplugineclipse.viimplementation.command.actions.motion;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;

/**
 * Outside insert and replace mode the caret may not sit after the last character of a non-empty
 * line; this moves it back onto that character.
 */
public class CheckValidCursorPosition extends Command {

	@Override
	public void execute() {
		if (viLayer.isInInsertMode() || viLayer.isInReplaceMode()) {
			return;
		}
		int caret = editor.getCaretPosition();
		int valid = LineOffsets.validCursor(document, caret);
		if (valid != caret) {
			editor.setCaretPosition(valid);
			viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
	}
}
