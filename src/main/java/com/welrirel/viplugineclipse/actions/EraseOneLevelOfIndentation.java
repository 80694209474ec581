/*
 * In insert or replace mode, feeds "<<" to the buffer evaluator. In any other mode it scrolls down
 * by half pages, using a count typed into the command buffer, then extends any visual selection to
 * where the caret ends up.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.HalfPageDown;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class EraseOneLevelOfIndentation extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation"; //$NON-NLS-1$
	
	public EraseOneLevelOfIndentation() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		
		if (layer.isInInsertMode() ||
			layer.isInReplaceMode()) {
			BufferEvaluator.getInstance().appendAndEval("<<"); //$NON-NLS-1$
		}
		else {
			int counter = 1;
			if (Buffer.getInstance().getCommand().length() > 0) {
				try {
					// A pending "3" gives three half pages; command text that is not a plain
					// integer leaves the count at 1.
					counter = Integer.parseInt(Buffer.getInstance().getCommand());
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			
			Buffer.getInstance().setCommand(""); // the count is used up
			new HalfPageDown(counter).execute();
			
			if (layer.isInAnyVisualMode()) {
				// Moves the visual selection's end to the caret the motion left.
				layer.getSelectionManager().updateVisualSelection(layer.getEditor().getCaretPosition());
			}
		}
	}
}
