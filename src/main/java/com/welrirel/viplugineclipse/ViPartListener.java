/*
 * Keeps vi layers in step with workbench parts. Opening or activating any part goes through
 * ActivateLayer. Closing or deactivating a text editor removes the layer stored under the part's
 * toString key.
 */
package com.welrirel.viplugineclipse;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ViPartListener implements IPartListener
{


	public void partActivated(IWorkbenchPart part)
	{
		ActivateLayer.activateLayer(part);
	}

	public void partBroughtToTop(IWorkbenchPart part)
	{
	}

	public void partClosed(IWorkbenchPart part)
	{
		// Only text editors have their layers removed, and other parts are ignored.
		if (part instanceof ITextEditor)
		{
			ViLayerManager.getInstance().removeViLayer(part.toString());			
		}
	}

	public void partDeactivated(IWorkbenchPart part)
	{			
		// Deactivation of every part is logged, whether or not it is an editor.
		Activator.getDefault().debug("partDeactivated: " + part.toString());
		if (part instanceof ITextEditor)
		{
			ViLayerManager.getInstance().removeViLayer(part.toString());			
		}

	}

	public void partOpened(IWorkbenchPart part)
	{
		ActivateLayer.activateLayer(part);
	}

}
