package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.registers.TextBuffer;
import com.welrirel.viplugineclipse.viimplementation.registers.YankBufferHandler;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

import org.eclipse.swt.widgets.Display;

/**
 * Copies the internal selection into a register, as whole lines when the caller says so. "_"
 * discards it, an upper case name appends, a named register also fills the unnamed "1"; "*", "+"
 * and "copytoclipboard" copy to the clipboard too. Within one command (no UI event in between), a
 * yank into the same register that starts after the previous one, the caret unmoved, appends: so a
 * global yank collects its lines, while a typed yank (never starting after the caret) does not.
 */
public class YankSelection extends Command {

	private static String lastRegister = null;
	private static DocumentAdapter lastDocument = null;
	private static int lastEnd;
	private static int lastCaret;
	private static boolean inOneCommand = false;

	private final String register;
	/**
	 * Whether the selection is whole lines.
	 */
	private final boolean fullLines;

	public YankSelection(String register, boolean fullLines) {
		this.register = register == null ? "1" : register;
		this.fullLines = fullLines;
	}

	@Override
	public void execute() {
		Region selection = Region.normalize(selectionManager.getSelection());
		if (selection.getLength() == 0) {
			return;
		}
		int start = selection.getOffset();
		int end = selection.getOffsetEnd();
		int caret = editor.getCaretPosition();
		boolean continued = inOneCommand && register.equals(lastRegister) && document == lastDocument
				&& caret == lastCaret && start >= lastEnd;
		markCommand();

		boolean fullLines = this.fullLines;
		String text = document.getText(start, selection.getLength());
		if (fullLines && !TextBuffer.endsWithLineDelimiter(text)) {
			text += TextBuffer.getLineDelimiter(document);
		}

		if (!"_".equals(register)) {
			String key = register.toLowerCase();
			YankBufferHandler registers = YankBufferHandler.getInstance();
			TextBuffer old = continued || !key.equals(register) ? registers.getBuffer(key) : null;
			if (old != null && old.getText().length() > 0) {
				// Appending whole lines to characters (or the other way round) gives whole lines.
				String oldText = old.getText();
				fullLines = fullLines || old.getFullLines();
				if (fullLines && !TextBuffer.endsWithLineDelimiter(oldText)) {
					oldText += TextBuffer.getLineDelimiter(document);
				}
				text = oldText + text;
				if (fullLines && !TextBuffer.endsWithLineDelimiter(text)) {
					text += TextBuffer.getLineDelimiter(document);
				}
			}

			if (key.equals("*") || key.equals("+")
					|| PreferenceService.getInstance().getBoolean("copytoclipboard")) {
				editor.copySelectionToClipboard(selection);
			}

			TextBuffer buffer = registers.getBuffer(key);
			if (buffer != null) {
				buffer.setText(text, fullLines);
			}
			if (key.length() == 1 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z') {
				TextBuffer unnamed = registers.getBuffer("1");
				if (unnamed != null) {
					unnamed.setText(text, fullLines);
				}
			}
		}

		// vi leaves the caret at the start of the yanked text; a line yank keeps it when it is
		// already on one of the lines.
		if (!fullLines || caret < start || caret >= end) {
			editor.setCaretPosition(start);
			viLayer.getCursorInLinePosition().setCurrentCursorInLinePosition();
		}
		lastRegister = register;
		lastDocument = document;
		lastEnd = end;
		lastCaret = editor.getCaretPosition();
	}

	/**
	 * A selection holds whole lines when it starts at a line start and ends at a line start, after
	 * a line delimiter; one that ends at the end of a document without a final delimiter does not.
	 */
	public static boolean isFullLines(DocumentAdapter document, Region selection) {
		selection = Region.normalize(selection);
		int start = selection.getOffset();
		int end = selection.getOffsetEnd();
		if (selection.getLength() == 0 || document.getLineOfOffset(start).getOffset() != start) {
			return false;
		}
		return document.getLineOfOffset(end).getOffset() == end;
	}

	/**
	 * Starts a command unless one is running; it ends when the UI thread handles its next event.
	 */
	private static void markCommand() {
		if (!inOneCommand) {
			Display display = Display.getCurrent();
			if (display != null) {
				inOneCommand = true;
				display.asyncExec(() -> inOneCommand = false);
			}
		}
	}
}
