/*
 * Lets a key binding indent from insert or replace mode by feeding ">>" to the shared buffer
 * evaluator, as if typed as a command. With no current vi layer, or in any other mode, it does
 * nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class AddOneLevelOfIndentation extends Action {
	/**
	 * Command id registered through setActionDefinitionId; key bindings must name this exact
	 * string.
	 */
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation"; //$NON-NLS-1$
	
	public AddOneLevelOfIndentation() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if (layer == null) {
			return;
		}
		
		if (layer.isInInsertMode() ||
			layer.isInReplaceMode()) {
			BufferEvaluator.getInstance().appendAndEval(">>"); //$NON-NLS-1$
		}
	}
}
