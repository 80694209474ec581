package com.welrirel.viplugineclipse.viimplementation.command.actions.select;

import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.LineOffsets;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;

/**
 * A vi motion. getMotionTarget tells where the motion puts the caret; execute selects, as the
 * internal selection, the text that an operator takes with this motion: from the caret to the
 * target, exclusive, inclusive or in whole lines as vi defines the motion.
 */
public abstract class MotionSelection extends Command {

	/**
	 * findTarget's answer when the motion cannot be made: the caret stays and an operator takes
	 * nothing.
	 */
	protected static final int FAILED = -1;

	/**
	 * True when execute found no target.
	 */
	private boolean failed = false;

	/**
	 * Where the motion lands when it starts at from. It may be after the last character of a line
	 * (l, w or } at the end), where an operator needs it; getMotionTarget moves the caret back
	 * from there.
	 */
	protected abstract int findTarget(int from);

	protected boolean isInclusive() {
		return false;
	}

	public boolean isLinewise() {
		return false;
	}

	/**
	 * The document offset where the motion puts the caret, computed from vi's cursor now.
	 */
	public int getMotionTarget() {
		int target = findTarget(VisualCursor.cursor(viLayer));
		if (target == FAILED) {
			return editor.getCaretPosition();
		}
		if (!viLayer.isInInsertMode() && !viLayer.isInReplaceMode()) {
			target = LineOffsets.validCursor(document, target);
		}
		return VisualCursor.caret(viLayer, target);
	}

	/**
	 * Whether the last execute could not make the motion.
	 */
	public boolean isFailed() {
		return failed;
	}

	@Override
	public void execute() {
		int from = editor.getCaretPosition();
		int to = findTarget(from);
		failed = to == FAILED;
		if (failed) {
			selectionManager.setInternalSelection(from, 0);
		} else {
			selectionManager.setInternalSelection(getSelection(from, to));
		}
	}

	protected Region getSelection(int from, int to) {
		int start = Math.min(from, to);
		int end = Math.max(from, to);
		if (isLinewise()) {
			return selectionManager.expandSelectionToFullLines(start, end - start + 1);
		}
		if (isInclusive()) {
			if (end < document.getLineOfOffset(end).getOffsetEndWithoutDelimiter()) {
				end++;
			}
			return new Region(start, end - start);
		}
		// vi: an exclusive motion that ends in column 0 of a later line ends at the end of the line
		// before; it takes whole lines when it starts at or before the first non-blank.
		Line endLine = document.getLineOfOffset(end);
		if (end > start && end == endLine.getOffset()) {
			if (start <= LineOffsets.firstNonBlank(document, document.getLinePosOfOffset(start))) {
				return selectionManager.expandSelectionToFullLines(start, end - start);
			}
			end = document.getLine(document.getLinePosOfOffset(end) - 1).getOffsetEndWithoutDelimiter();
		}
		return new Region(start, end - start);
	}
}
