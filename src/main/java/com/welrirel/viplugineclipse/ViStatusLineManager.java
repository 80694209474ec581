package com.welrirel.viplugineclipse;

import com.welrirel.viplugineclipse.viimplementation.interfaces.IViStatusLineManager;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * Sends mode and message to the optional status bar plugin when it is present. Otherwise it writes
 * "mode message" to the standard status line.
 */
public class ViStatusLineManager implements IViStatusLineManager
{

	private IStatusLineManager slm;

	private String mode;

	private String message;

	private Method getInstanceMethod = null;

	public ViStatusLineManager( IStatusLineManager slm )
	{
		this.slm = slm;
	}

	public void setMessage(String message)
	{
		this.message = message;
		// Mode and message are both cached so each fallback write shows the pair. Before setMode,
		// setMessage("x") prints "null x".
		if( getStatusBar() != null )
			getStatusBar().setMessage(message);
		else
			slm.setMessage(mode+" "+this.message);
	}

	public void setMode(String mode)
	{
		this.mode = mode;
		if( getStatusBar() != null )
			getStatusBar().setMode(mode);
		else
			slm.setMessage(this.mode+" "+this.message);
	}

	/**
	 * Looks up the optional status bar plugin via reflection; returns null when it is not available.
	 */
	private IViStatusLineManager getStatusBar()
	{
		IViStatusLineManager result = null;

		// The search stops once a method is found. While the bundle is missing, the search repeats
		// on every call.
		if (getInstanceMethod == null)
		{
			Bundle b = Platform.getBundle("com.welrirel.eclipse.viplugin.statusbar");
			if(b != null)
			{
				try
				{
					Class stw = b.loadClass("com.welrirel.eclipse.viplugin.statusbar.widget.ViStatusTrimWidget");

					Method[] methods = stw.getDeclaredMethods();
					for (int i = 0; i < methods.length; i++)
					{
						// Takes the first declared method whose name starts with "getInstance".
						// setAccessible lets private methods be used too.
						if(methods[i].getName().startsWith("getInstance"))
						{
							methods[i].setAccessible(true);
							getInstanceMethod = methods[i];
							break;
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		try
		{
			// Static call with the active workbench window. Any failure, including no method
			// found, returns null, which selects the fallback.
			result = (IViStatusLineManager) getInstanceMethod.invoke(null,
					new Object[] { PlatformUI.getWorkbench().getActiveWorkbenchWindow() });
		}
		catch (Exception e)
		{
		}

		return result;
		
	}

	public void setStatusLine(String status)
	{
		slm.setMessage(status);		
	}

}
