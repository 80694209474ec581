package com.welrirel.viplugineclipse.actions;

import com.welrirel.viimplementation.layer.ViLayer;
import com.welrirel.viimplementation.layer.ViLayerManager;

import org.eclipse.jface.action.Action;

/**
 * Action bound to its command id. It acts only in insert or replace mode.
 */
public class AddOneLevelOfIndentation extends Action {

	public static final String ACTIONID
	= "com.welrirel.viplugineclipse.actions.AddOneLevelOfIndentation";

	public AddOneLevelOfIndentation() {
		this.setActionDefinitionId(AddOneLevelOfIndentation.ACTIONID);
	}
    @Override
	public void run() {
    	ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    	if (layer == null) {
    		return;
    	}
		if (layer.isInInsertMode() || layer.isInReplaceMode()) {
			// Refresh the analyzer from the current document text before evaluating ">>", so the
			// shift works on the text as it stands now.
			layer.getDocumentAnalyzer()
						.updateAnalyzer(layer.getDocument().get());
			layer.getBufferEvaluator().appendAndEval(">>");
		}

    }
}
