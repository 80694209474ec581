/*
 * Workbench part listener that acts on three of the five part events. Opening and activation both
 * hand the part to ActivateLayer.activateLayer. Closing a text editor removes its vi layer from
 * the ViLayerManager singleton, keyed by the part's toString() value. Each handled event is also
 * logged through the activator's debug method.
 */
package com.welrirel.viplugineclipse.listeners;

import com.welrirel.viplugineclipse.ActivateLayer;
import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.ViLayerManager;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class PartListener implements IPartListener {
	public void partActivated(IWorkbenchPart part) {
		Activator.getDefault().debug("partActivated: " + part);			
		ActivateLayer.activateLayer(part);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		Activator.getDefault().debug("partClosed: " + part);			
		if(part instanceof ITextEditor) {
			ViLayerManager.getInstance().removeViLayer(part.toString());
		}
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
		Activator.getDefault().debug ("partOpened: " + part);
		ActivateLayer.activateLayer(part);
	}
}
