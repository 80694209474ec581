package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * Maps between the caret and vi's cursor. In visual and visual line mode the selection takes in the
 * character under the cursor, so while the cursor is right of the selection's anchor the caret sits
 * one place after it; in visual block mode the cursor is the block's end point.
 */
public class VisualCursor {

	/**
	 * Where vi's cursor is now.
	 */
	public static int cursor(ViLayer layer) {
		int caret = layer.getEditor().getCaretPosition();
		if (layer.isInVisualBlockMode()) {
			return layer.getEditor().getBlockSelectionEndPoint();
		}
		if (isShifted(layer) && caretAfterCursor(layer, caret)) {
			return caret - 1;
		}
		return caret;
	}

	/**
	 * Where the caret goes for vi's cursor to land on cursor; call it before moving the caret.
	 */
	public static int caret(ViLayer layer, int cursor) {
		if (!isShifted(layer)) {
			return cursor;
		}
		int caret = layer.getEditor().getCaretPosition();
		Region selection = Region.normalize(layer.getSelectionManager().getSelection());
		int anchor = caretAfterCursor(layer, caret) ? selection.getOffset() : selection.getOffsetEnd() - 1;
		if (cursor > anchor) {
			return Math.min(cursor + 1, layer.getDocument().getLength());
		}
		return cursor;
	}

	private static boolean isShifted(ViLayer layer) {
		return layer.isInVisualCharacterMode() || layer.isInVisualLineMode();
	}

	private static boolean caretAfterCursor(ViLayer layer, int caret) {
		Region selection = Region.normalize(layer.getSelectionManager().getSelection());
		return selection.getLength() > 0 && caret == selection.getOffsetEnd();
	}
}
