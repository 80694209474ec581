package com.welrirel.viplugineclipse.viimplementation.layer;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;

import java.util.Vector;

/**
 * Keeps the vi-side selection apart from the one drawn in the editor. It also remembers the last
 * visual selection, for restoring it (gv) and for ":'<,'>".
 */
public class SelectionManager {

	private final ViLayer layer;

	private Region selection;
	private Region lastVisualSelection = null;

	/**
	 * The positive anchor is used while the caret is right of it, the negative anchor while the
	 * caret is at or left of it. In character mode, starting at 5 gives anchors 5 and 6. Caret 9
	 * then selects 5..9, and caret 2 selects 2..6, so character 5 stays selected either way.
	 */
	private int positiveVisualAnchor;
	private int negativeVisualAnchor;

	private final EditorImplementation editor;

	public SelectionManager(ViLayer layer) {
		this.layer = layer;
		editor = layer.getEditor();

		setInternalSelection(editor.getCaretPosition(), 0);
	}

	public Region getSelection() {
		return selection;
	}

	public Region getLastVisualSelection() {
		return lastVisualSelection;
	}

	public Vector<Region> getBlockSelections() {
		return editor.getBlockSelections();
	}

	public void resetSelection() {
		editor.setBlockSelection(false);

		selection = new Region(editor.getCaretPosition(), 0);

		layer.getEditor().setVisualSelection(editor.getCaretPosition(),
				editor.getCaretPosition());
	}

	public void activateVisualMode(ViMode mode) {
		int pos = editor.getCaretPosition();
		if (mode == ViMode.VISUAL_MODE) {
			positiveVisualAnchor = pos;
			negativeVisualAnchor = pos + 1;
		} else if (mode == ViMode.VISUAL_LINE_MODE) {
			Line line = layer.getDocument().getLineOfOffset(pos); // TODO (multiedit)
														// which line?
			positiveVisualAnchor = line.getOffset();
			negativeVisualAnchor = line.getOffsetEndWithoutDelimiter();
		} else if (mode == ViMode.VISUAL_BLOCK_MODE) {
			positiveVisualAnchor = pos;
			negativeVisualAnchor = pos;
			editor.setBlockSelection(true);
		}

		setVisualSelection(positiveVisualAnchor, negativeVisualAnchor, true);
	}

	public void setVisualSelection(int start, int end, boolean forceRedraw) {
		// Normalized so the offset is the lower end for backward ranges. Every call also becomes
		// the last visual selection.
		selection = Region.normalize(new Region(start, end - start));
		lastVisualSelection = selection;

		Region oldSelection = editor.getVisualSelection();

		// if short visual selection or selection change, set visual selection on
		// editor for update visual block cursor (to disable silent caret in VB
		// mode)
		// but make sure there is no unnecessary visual selection set on the
		// editor (that would overwrite updating the cursor location)
		if (forceRedraw
				|| selection.getLength() < 3
				|| (oldSelection.getOffset() != selection.getOffset() || oldSelection
						.getLength() != selection.getLength())) {

			// The editor gets the unnormalized start and end.
			layer.getEditor().setVisualSelection(start, end);
		}

	}

	public void setInternalSelection(int start, int length) {
		selection = new Region(start, length);
	}

	public void setInternalSelection(Region selection) {
		this.selection = selection;
	}

	public void updateVisualSelection(int caretPosition) {
		int visualAnchor = positiveVisualAnchor;
		if (caretPosition <= positiveVisualAnchor) {
			visualAnchor = negativeVisualAnchor;
		}
		if (layer.isInVisualCharacterMode() || layer.isInVisualBlockMode()
				|| PreferenceService.getInstance().getBoolean("visuallinemodeimproved")) {
			// the visual anchor goes from start to end including the selected
			// character (like kate behaviour)
			setVisualSelection(visualAnchor, caretPosition, false);
		} else if (layer.isInVisualLineMode()) {
			if (visualAnchor <= caretPosition) {
				int start = layer.getDocument().getLineOfOffset(positiveVisualAnchor)
						.getOffset();
				// Uses caret - 1 so a caret sitting at the start of the next line does not pull
				// that line in.
				int end = layer.getDocument().getLineOfOffset(caretPosition - 1)
						.getOffsetEnd();
				setVisualSelection(start, end, false);
			} else {
				int start = layer.getDocument().getLineOfOffset(positiveVisualAnchor)
						.getOffsetEnd();
				int end = layer.getDocument().getLineOfOffset(caretPosition).getOffset();
				setVisualSelection(start, end, false);
			}
		}
	}

	public void expandCurrentSelectionToFullLines() {
		setInternalSelection(expandSelectionToFullLines(selection));
	}

	public Region expandSelectionToFullLines(int start, int length) {
		return expandSelectionToFullLines(new Region(start, length));
	}

	public Region expandSelectionToFullLines(Region selection) {
		selection = Region.normalize(selection);

		int startOffset = selection.getOffset();
		// Minus one keeps a range ending exactly at a line start off that line. For example, 0..10
		// with a line starting at 10 looks up offset 9. Clamped to the start for an empty range, so
		// an empty range takes its own line.
		int endOffset = Math.max(startOffset, selection.getOffsetEnd() - 1);

		Line startLine = layer.getDocument().getLineOfOffset(startOffset);
		Line endLine = layer.getDocument().getLineOfOffset(endOffset);

		return new Region(startLine.getOffset(), endLine.getOffsetEnd()
				- startLine.getOffset());
	}

	public void selectAll() {
		setInternalSelection(0, layer.getDocument().getLength());
	}

	/*
	 * return true if current selection starts at beginning of line (offset) and
	 * ends before BOL (end before line delimiter)
	 */
	public boolean isCurrentSelectionCompleteLines() {
		// Counts as complete lines when the range ends before the last line's delimiter.
		Line startLine = layer.getDocument().getLineOfOffset(selection.getOffset());
		Line endLine = layer.getDocument().getLineOfOffset(selection.getOffsetEnd());

		if (startLine.getOffset() == selection.getOffset()
				&& endLine.getOffsetEndWithoutDelimiter() == selection.getOffsetEnd()) {
			return true;
		}

		return false;
	}

	public void activateLastVisualSelection() {
		if (lastVisualSelection != null) {
			positiveVisualAnchor = lastVisualSelection.getOffset();
			// Anchors are restored as in character mode, whatever mode is being entered. Nothing
			// happens if there is no earlier visual selection.
			negativeVisualAnchor = lastVisualSelection.getOffset() + 1;

			setVisualSelection(lastVisualSelection.getOffset(),
					lastVisualSelection.getOffsetEnd(), true);
		}
	}
}
