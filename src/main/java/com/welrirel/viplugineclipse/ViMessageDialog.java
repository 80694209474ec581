/*
 * Opens information dialogs parented on the given workbench window's shell. One shows
 * caller-supplied text; the other shows the version of the bundle named in the code.
 */
package com.welrirel.viplugineclipse;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class ViMessageDialog
{
	private IWorkbenchWindow _window;
	
	public ViMessageDialog( IWorkbenchWindow window )
	{
		_window = window;
	}
	
	public void showDialog( String title, String message )
	{
		MessageDialog.openInformation(_window.getShell(), title, message);
	}

	public void showVersionInformation()
	{
		MessageDialog.openInformation(_window.getShell(), "Version information", Platform.getBundle("com.example.viplugin.eclipse.layer").getVersion().toString());	
	}
}
