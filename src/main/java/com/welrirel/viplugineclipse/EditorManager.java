package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.utils.ActionUtils;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Handles editor tab navigation and saving for one workbench window.
 */
public class EditorManager {

	private final IWorkbenchWindow window;
	
	public EditorManager(IWorkbenchWindow window) {
		this.window = window;

	}

	


	/**
	 * A wrap is detected when the tab command leaves the current layer unchanged; the method then
	 * jumps to the first editor.
	 */
	public void gotoNextEditorTab() { 
		// remember current layer
		ViLayer currentLayer = ViLayerManager.getInstance().getCurrentLayer();
		
		// goto next tab
		ActionUtils.callHandlerAction("org.eclipse.ui.navigate.nextTab");
		ViLayer layerAfterSwitch = ViLayerManager.getInstance().getCurrentLayer();
		
		// if this is the last tab then both layers are the same, thus goto first tab
		if(currentLayer == layerAfterSwitch) {
			gotoEditor(1);
		}
	}

	public void gotoPreviousEditorTab() {
		// remember current layer
		ViLayer currentLayer = ViLayerManager.getInstance().getCurrentLayer();
		
		// goto previous tab
		ActionUtils.callHandlerAction("org.eclipse.ui.navigate.previousTab");
		ViLayer layerAfterSwitch = ViLayerManager.getInstance().getCurrentLayer();
		
		// if this is the first tab then both layers are the same, thus goto last edtior
		if(currentLayer == layerAfterSwitch) {
			gotoLastEditorTab();
		}
	}


	public void nextProblem() {	
		ActionUtils.callHandlerAction("org.eclipse.ui.navigate.next");
	}


	/**
	 * Editors that are not yet restored (getEditor(false) returns null) are skipped rather than
	 * instantiated.
	 */
	public void saveAll() {
		IEditorReference editors[] = window.getActivePage().getEditorReferences();
		for(int i = 0; i < editors.length; i++) {
			IEditorPart ep =  editors[i].getEditor(false);
			IProgressMonitor pm = null;
			if (ep != null) {
				pm = ep.getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
				ep.doSave(pm);
			}
		}
	}

	/**
	 * id is 1-based and must be at least 1; ids above the number of open editors are ignored.
	 */
	public void gotoEditor(int id) {
		IEditorReference eref[] = window.getActivePage().getEditorReferences();
		if(id <= eref.length) {
			// btw id starts with 1 
			window.getActivePage().activate(eref[id-1].getPart(true));
			if(id == 1)
				ActionUtils.callHandlerAction("org.eclipse.ui.navigate.previousTab");
		}
	}

	/**
	 * Requires at least one open editor reference.
	 */
	public void gotoLastEditorTab() {
		IEditorReference eref[] = window.getActivePage().getEditorReferences();
		window.getActivePage().activate(eref[eref.length-1].getPart(true));
		// step to the next tab after activating the last one
		ActionUtils.callHandlerAction("org.eclipse.ui.navigate.nextTab");
	}

	public void setFullScreen() {
		ActionUtils.callHandlerAction("org.eclipse.ui.window.maximizePart");
	}

	public void gotoPreviousOpenedEditor() {
		ActionUtils.callHandlerAction("org.eclipse.ui.window.nextEditor");
	}


}
