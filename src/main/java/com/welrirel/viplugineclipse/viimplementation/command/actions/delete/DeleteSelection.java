package com.welrirel.viplugineclipse.viimplementation.command.actions.delete;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.YankSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.CheckValidCursorPosition;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Deletes the internal selection into a register (see YankSelection); the default register "1"
 * first shifts the numbered registers. Deleted whole lines leave the caret on the first non-blank
 * of the line that follows; when changing (switchToInsertMode) one empty line is kept instead and
 * insert mode starts there.
 */
public class DeleteSelection extends Command {

	private final String register;
	private final boolean switchToInsertMode;
	/**
	 * Whether the selection is whole lines; null infers it (YankSelection.isFullLines).
	 */
	private final Boolean fullLines;

	public DeleteSelection(String register, boolean switchToInsertMode) {
		this.register = register == null ? "1" : register;
		this.switchToInsertMode = switchToInsertMode;
		this.fullLines = null;
	}

	public DeleteSelection(String register, boolean switchToInsertMode, boolean fullLines) {
		this.register = register == null ? "1" : register;
		this.switchToInsertMode = switchToInsertMode;
		this.fullLines = fullLines;
	}

	@Override
	public void execute() {
		Region selection = Region.normalize(selectionManager.getSelection());
		int start = selection.getOffset();
		int end = selection.getOffsetEnd();
		if (switchToInsertMode) {
			// The deletion and the text typed afterwards undo as one change.
			viLayer.getUndoManager().beginCompoundChange();
		}

		if (start < end) {
			boolean fullLines = this.fullLines != null ? this.fullLines
					: YankSelection.isFullLines(document, selection);
			if ("1".equals(register)) {
				YankBufferHandler.getInstance().rotateCutBuffers();
			}
			new YankSelection(register, fullLines).execute();

			if (fullLines && switchToInsertMode) {
				end = document.getLineOfOffset(end - 1).getOffsetEndWithoutDelimiter();
			} else if (fullLines && end == document.getLength() && start > 0
					&& !TextBuffer.endsWithLineDelimiter(document.getText(start, end - start))) {
				// The last line goes with the delimiter before it, so no empty line is left.
				start = document.getLineOfOffset(start - 1).getOffsetEndWithoutDelimiter();
			}
			document.replace(start, end - start, "");
			editor.setCaretPosition(start);
			if (fullLines && !switchToInsertMode) {
				new GotoLine(document.getLinePosOfOffset(start), 2, false).execute();
			}
		} else {
			editor.setCaretPosition(start);
		}

		if (!switchToInsertMode) {
			new CheckValidCursorPosition().execute();
		}
		selectionManager.resetSelection();
		viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		if (switchToInsertMode) {
			viLayer.switchToInsertMode();
		}
	}
}
