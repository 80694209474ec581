package com.welrirel.viplugineclipse.actions;

import com.welrirel.viimplementation.layer.ViLayer;
import com.welrirel.viimplementation.layer.ViLayerManager;

import org.eclipse.jface.action.Action;

public class EraseBackOneWord extends Action {
	public static final String ACTIONID
					   = "com.welrirel.viplugineclipse.actions.EraseBackOneWord";

	public EraseBackOneWord() {
		this.setActionDefinitionId(EraseBackOneWord.ACTIONID);
	}
    @Override
	public void run() {
    	ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    	if (layer == null) {
    		return;
    	}
    	// Only acts in insert or replace mode. The word before the cursor is deleted by evaluating
    	// the vi command "db".
    	if (layer.isInInsertMode() || layer.isInReplaceMode()) {
    		layer.getBufferEvaluator().appendAndEval("db");
    	}

    }
}
