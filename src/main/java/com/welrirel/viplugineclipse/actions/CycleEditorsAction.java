/*
 * Switches to the next editor tab through the editor manager held by the layer manager, and does
 * nothing when that manager is null.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.EditorManager;
import com.welrirel.viplugineclipse.ViLayerManager;

import org.eclipse.jface.action.Action;

public class CycleEditorsAction extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.CycleEditors"; //$NON-NLS-1$
	
	public CycleEditorsAction() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		EditorManager editorManager = ViLayerManager.getInstance().getEditorManager();
		if (editorManager != null) {
			editorManager.gotoNextEditorTab();
		}
	}
}
