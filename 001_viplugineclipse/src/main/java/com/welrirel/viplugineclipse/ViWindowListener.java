package com.welrirel.viplugineclipse;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Asks for the vi layer on the active editor whenever a window becomes active. Other window events
 * are only logged.
 */
public class ViWindowListener implements IWindowListener
{

	public void windowActivated(IWorkbenchWindow window) 
	{ 
		ViPluginPlugin.getDefault().log("windowActivated: " + window.toString());	
		
		// getActiveEditor can return null when no editor is open, and that null is passed on
		// unchanged.
		ActivateLayer.activateLayer(window.getActivePage().getActiveEditor());
	}

	public void windowDeactivated(IWorkbenchWindow window)
	{ 
		ViPluginPlugin.getDefault().log("windowDeactivated: " + window.toString());	
	}

	public void windowClosed(IWorkbenchWindow window) 
	{ 
		ViPluginPlugin.getDefault().log("windowClosed: " + window.toString());	
	}

	public void windowOpened(IWorkbenchWindow window)
	{ 
		ViPluginPlugin.getDefault().log("windowOpened: " + window.toString());	
	}
}
