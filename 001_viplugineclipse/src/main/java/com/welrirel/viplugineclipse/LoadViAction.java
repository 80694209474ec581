package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.layer.ViLayerManager;
import com.welrirel.viimplementation.license.CheckLicenseFile;
import com.welrirel.viimplementation.preferences.ViPreferenceService;
import com.welrirel.viplugineclipse.executionlistener.ExecutionListenerManager;

import java.io.IOException;

import nanoxml.XMLParseException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IEvaluationService;

/**
 * Workbench action that switches vi emulation on and off. Each call to load flips one shared
 * activation state.
 */
public class LoadViAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Static, so the toggle state is shared by every instance and window, not kept per window or
	 * per action.
	 */
	private static boolean ACTIVATED = false;
	/**
	 * Static, so deactivation removes the same listener instances that activation added.
	 */
	private static IWindowListener _windowListener = new ViWindowListener();
	private static IPartListener _partListener = new ViPartListener();
	private IAction _toolbarAction = null;

	/**
	 * The constructor.
	 */
	public LoadViAction()
	{
	}

	/**
	 * The action has been activated. The argument of the method represents the 'real' action sitting 
	 * in the workbench UI.
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action)
	{
		IWorkbenchWindow window = ViPluginPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		load ( window );
	}
	
	/**
	 * Flips emulation for the given window. The license and preference checks run on every call,
	 * whether turning on or off.
	 */
	public void load(IWorkbenchWindow window)
	{
		ViLayerManager.getInstance().setEditorManager(new EditorManager(window));

		try{
			String installLocationPath = Platform.getInstallLocation().getURL().getPath();
			String instanceLocationPath = Platform.getInstanceLocation().getURL().getPath();
			
			String [] paths = { installLocationPath, instanceLocationPath };			
			
			boolean fullVersion = CheckLicenseFile.checkLicenseLocations ( paths );
			ViLayerManager.getInstance().setFullVersion(fullVersion);

			paths = new String[2];
			paths[0] = Platform.getInstallLocation().getURL().getPath();
			paths[1] = Platform.getInstanceLocation().getURL().getPath();

			ViPreferenceService preferenceService=ViPreferenceService.getInstance();		
				
			// Preference load failures are only printed, so the license result and the toggle
			// below still apply.
			try {
				preferenceService.getPreferences().checkPreferencesLocations(paths);
			} catch (XMLParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		catch (Exception e)
		{
			// Any other setup failure is shown to the user, but the toggle below still happens.
			MessageDialog.openInformation(window.getShell(), "Error with license", e.getMessage());
		}
		if (ACTIVATED == false)
		{
			ViPluginPlugin.getDefault().getWorkbench().addWindowListener(_windowListener);
			// The part listener is attached only to this window, while the window listener covers
			// the whole workbench.
			window.getPartService().addPartListener(_partListener);	
			
			ExecutionListenerManager.enableExecutionListener(window);
			
			IEditorPart editor = window.getActivePage().getActiveEditor();
			// Called even when no editor is open; only the status message below is skipped then.
			ActivateLayer.activateLayer(editor);
			if (editor != null)
				editor.getEditorSite().getActionBars().getStatusLineManager().setMessage("vi emulation activated");
		}
		else
		{
			ViLayerManager.getInstance().removeAllLayers();
			window.getPartService().removePartListener(_partListener);
			ViPluginPlugin.getDefault().getWorkbench().removeWindowListener(_windowListener);
			
			ExecutionListenerManager.disableExecutionListener(window);
			
			IEditorPart editor = window.getActivePage().getActiveEditor();
			if (editor != null)
				editor.getEditorSite().getActionBars().getStatusLineManager().setMessage("vi emulation deactivated");
		}
		// Flipped after both branches, so isActivated still reports the old state while listeners
		// are being added or removed.
		ACTIVATED = !ACTIVATED;

		// Stays null until selectionChanged has supplied the action.
		if( _toolbarAction != null )
			_toolbarAction.setChecked(ACTIVATED);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IEvaluationService evalService = (IEvaluationService) workbench.getService(IEvaluationService.class);
		// Asks the workbench to re-evaluate expressions that refer to "vi.enabled", so UI
		// enablement follows the new state.
		if( evalService != null )
			evalService.requestEvaluation ( "vi.enabled" );
	}
       
	/**
	 * Selection in the desktop has been changed.
	 * Remembers the action so its checked state can follow the activation state.
	 * @see IWorkbenchWindowActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action,	ISelection selection)
	{
		_toolbarAction = action;
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#dispose
	 */
	public void dispose()
	{
	}

	/**
	 * @see IWorkbenchWindowActionDelegate#init
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	public static boolean isActivated()
	{
		return ACTIVATED;
	}	
}
