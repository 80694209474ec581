package com.welrirel.viplugineclipse.actions;

import com.welrirel.viimplementation.command.actions.motion.PageDown;
import com.welrirel.viimplementation.layer.ViLayer;
import com.welrirel.viimplementation.layer.ViLayerManager;

import org.eclipse.jface.action.Action;

public class EraseOneLevelOfIndentation extends Action {

	public static final String ACTIONID
	= "com.welrirel.viplugineclipse.actions.EraseOneLevelOfIndentation";

	public EraseOneLevelOfIndentation() {
		this.setActionDefinitionId(EraseOneLevelOfIndentation.ACTIONID);
	}

    @Override
	public void run() {
    	ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    	if (layer == null) {
    		return;
    	}
        // Page down when not in insert or replace mode
    	if (!layer.isInInsertMode() && !layer.isInReplaceMode()) {
    		// Outside insert and replace mode the same binding pages down by one page instead.
    		PageDown pageDown = new PageDown(1);
    		pageDown.execute();
    	}
    	else {
    		// Refresh the analyzer from the current document text before evaluating "<<", as the
    		// indent action does.
    		layer.getDocumentAnalyzer()
				.updateAnalyzer(layer.getDocument().get());
    		layer.getBufferEvaluator().appendAndEval("<<");
    	}

    }
}
