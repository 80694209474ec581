/*
 * Scrolls up by half pages with an optional count. The count is read from the shared command
 * buffer and cleared there, then the HalfPageUp motion runs, and any visual selection is moved to
 * follow the caret.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.Buffer;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.command.actions.motion.HalfPageUp;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class HalfPageUpAction extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.HalfPageUp"; //$NON-NLS-1$
	
	public HalfPageUpAction() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer != null)
		{
			int counter = 1;
			if (Buffer.getInstance().getCommand().length() > 0) {
				try {
					// A pending "4" scrolls four half pages. Non-numeric command text, or a number
					// too big for an int, keeps the default of 1.
					counter = Integer.parseInt(Buffer.getInstance().getCommand());
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			
			Buffer.getInstance().setCommand(""); // the count is used up
			new HalfPageUp(counter).execute();
			
			if (layer.isInAnyVisualMode()) {
				// The selection end follows the caret only in visual modes; in other modes only
				// the caret moves.
				layer.getSelectionManager().updateVisualSelection(layer.getEditor().getCaretPosition());
			}
		}
	}
}
