/*
 * In insert or replace mode, deletes from the start of the previous word up to the caret. It moves
 * back one word, selects the span the caret crossed, and deletes that selection; in other modes it
 * does nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.delete.DeleteSelection;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.MoveWordBack;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class EraseBackOneWord extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.EraseBackOneWord"; //$NON-NLS-1$
			
	public EraseBackOneWord() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		
		if (layer.isInInsertMode() ||
			layer.isInReplaceMode()) {
			
			int end = layer.getEditor().getCaretPosition();
			
			// The motion moves the real caret, so end must be read before it and start after it.
			new MoveWordBack(1, false).execute(); //move back one word
			int start = layer.getEditor().getCaretPosition();
			
			int length = end - start;
			// length is end minus start; for example, a caret at 20 moving back to 15 selects 5
			// characters.
			layer.getSelectionManager().setInternalSelection(start, length);
			
			new DeleteSelection("1", false).execute(); //$NON-NLS-1$
		}
	}
}
