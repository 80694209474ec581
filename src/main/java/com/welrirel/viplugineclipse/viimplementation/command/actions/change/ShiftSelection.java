/*
 * Shifts whole lines left or right as one undoable change. It takes its line range either from the
 * caret and count or from the selection, and rebuilds the text of those lines with each one
 * shifted. It then replaces the range in a single document edit and moves the caret to the first
 * shifted line.
 */
package com.welrirel.viplugineclipse.viimplementation.command.actions.change;

import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.command.actions.Command;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.GotoLine;
import com.welrirel.viplugineclipse.viimplementation.util.Line;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.TextUtils;

public class ShiftSelection extends Command{
	private int counter;
	private final boolean left;
	
	public ShiftSelection(int counter, boolean left) {
		this.left=left;
		this.counter=counter;
	}

	public void execute() {
		Region selection = selectionManager.getSelection();
		int startLinePos;
		int endLinePos;
		
		if (selection.getLength() == 0) {
			startLinePos = document.getLinePosOfOffset(editor.getCaretPosition());
			endLinePos=Math.min(document.getNumberOfLines()-1,startLinePos + counter -1);
			counter=1; //shift one level for each line
		} else { //Selection made -> a selected line ends at line begin of next line
			startLinePos = document.getLinePosOfOffset(selection.getOffset());
			endLinePos = document.getLinePosOfOffset(selection.getOffsetEnd());
			if (viLayer.isInVisualLineMode()) endLinePos --;
		}

		// Opened before the edit and closed after the caret move, so one undo reverts the whole
		// shift.
		viLayer.getUndoManager().beginCompoundChange();
		int shiftWidth = PreferenceService.getInstance().getInt("shiftwidth");
		boolean expandtab = PreferenceService.getInstance().isSpacesForTabs();
		String shiftedText = "";
		for (int i=startLinePos; i<= endLinePos; i++) {
			Line line = document.getLine(i);
			String lineText = document.getText(line.getOffset(), line.getLength());
			shiftedText += TextUtils.shiftText(lineText, counter, left, shiftWidth, expandtab);
		}
		
		Line startLine = document.getLine(startLinePos);
		Line endLine = document.getLine(endLinePos);
		document.replace(startLine.getOffset(), endLine.getOffsetEnd() - startLine.getOffset(), shiftedText);

		new GotoLine(startLinePos, 2, false).execute();
		selectionManager.resetSelection();
		viLayer.getUndoManager().endCompoundChange();
	}

}
