/*
 * Writes a debug line for each workbench window event. On activation it also hands the active
 * editor of the window's active page to ActivateLayer, so switching windows sets up the layer for
 * that editor.
 */
package com.welrirel.viplugineclipse.listeners;

import com.welrirel.viplugineclipse.ActivateLayer;
import com.welrirel.viplugineclipse.Activator;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

public class WindowListener implements IWindowListener
{

	public void windowActivated(IWorkbenchWindow window) 
	{ 
		Activator.getDefault().debug("windowActivated: " + window.toString());	
		
		// Window activation, not part activation, covers returning to an editor in another window.
		ActivateLayer.activateLayer(window.getActivePage().getActiveEditor());
	}

	public void windowDeactivated(IWorkbenchWindow window)
	{ 
		Activator.getDefault().debug("windowDeactivated: " + window.toString());	
	}

	public void windowClosed(IWorkbenchWindow window) 
	{ 
		Activator.getDefault().debug("windowClosed: " + window.toString());	
	}

	public void windowOpened(IWorkbenchWindow window)
	{ 
		Activator.getDefault().debug("windowOpened: " + window.toString());	
	}
}
