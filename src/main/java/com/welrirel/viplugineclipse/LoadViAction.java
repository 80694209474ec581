/*
 * Toggles vi emulation for the workbench each time the action runs. Every run first installs a new
 * EditorManager for the window and records whether a license file was found. The first run then
 * adds the window, part and execution listeners and puts a layer on the active editor; the next
 * run unloads all layers and removes those listeners again from the window that received them. The
 * static flag holds the on/off state across action instances, and the toolbar action captured in
 * selectionChanged is checked to match it.
 */
package com.welrirel.viplugineclipse;

import com.welrirel.viimplementation.license.CheckLicenseFile;
import com.welrirel.viplugineclipse.evaluationservice.EvaluationServiceFactory;
import com.welrirel.viplugineclipse.executionlistener.ExecutionListenerManager;
import com.welrirel.viplugineclipse.listeners.PartListener;
import com.welrirel.viplugineclipse.listeners.WindowListener;
import com.welrirel.viplugineclipse.utils.MessageDialogUtils;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class LoadViAction implements IWorkbenchWindowActionDelegate {

	/**
	 * Shared on/off state, flipped at the end of every load call.
	 */
	private static boolean ACTIVATED = false;

	/**
	 * Static so the same listener instances that were added can later be removed.
	 */
	private static IWindowListener windowListener = new WindowListener();
	private static IPartListener partListener = new PartListener();
	/** The window whose part and command services got the listeners when emulation went on. */
	private static IWorkbenchWindow listenedWindow = null;

	private IAction toolbarAction = null;
	public static boolean isActivated() {
		return ACTIVATED;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	/**
	 * Acts on the active workbench window, not on the one passed to init.
	 */
	public void run(IAction action) {
		IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
		load(window);
	}

	/**
	 * Removes or adds functionality to emulate vi
	 */
	public void load(IWorkbenchWindow window) {
		ViLayerManager.getInstance().setEditorManager(new EditorManager(window));
		
		boolean fullVersion = false;
		// License files are looked for under both the installation location and the workspace
		// instance location.
		String[] licensePaths = new String[] { Platform.getInstallLocation().getURL().getPath(), Platform.getInstanceLocation().getURL().getPath() };
		
		// If the check throws, its message is shown in the welcome dialog and the plugin runs as
		// not full version.
		try {
			fullVersion = CheckLicenseFile.checkLicenseLocations(licensePaths);
		} catch (Exception e) {
			MessageDialogUtils.showWelcome(e.getMessage());
		}
		
		ViLayerManager.getInstance().setFullVersion(fullVersion);
		
		if(!ACTIVATED) {
			Activator.getDefault().getWorkbench().addWindowListener(windowListener);
			// track activation of editor parts
			window.getPartService().addPartListener(partListener);
			ExecutionListenerManager.enableExecutionListener(window);
			listenedWindow = window;
			// install layer to the current active editor part
			IEditorPart editor = window.getActivePage().getActiveEditor();
			ActivateLayer.activateLayer(editor);
			if(editor != null)
				editor.getEditorSite().getActionBars().getStatusLineManager().setMessage("vi emulation activated");
		} else {
			ViLayerManager.getInstance().removeAllLayers();
			// Uses listenedWindow rather than the current window, since the listeners went to the
			// window that was active when emulation was switched on.
			listenedWindow.getPartService().removePartListener(partListener);
			ExecutionListenerManager.disableExecutionListener(listenedWindow);
			Activator.getDefault().getWorkbench().removeWindowListener(windowListener);
			IEditorPart editor = window.getActivePage().getActiveEditor();
			if(editor != null) {
				editor.getEditorSite().getActionBars().getStatusLineManager().setMessage("vi emulation deactivated");
			}
		}
		ACTIVATED = !ACTIVATED;
		
		// toolbarAction stays null until selectionChanged has been called on this instance.
		if(toolbarAction != null) {
			toolbarAction.setChecked(ACTIVATED);
		}

		if(VersionUtils.isVersionHigherOrEqual("3.4.0")) {
			Activator.getDefault().debug("EvaluationService activated!");
		

			EvaluationServiceFactory.checkEvaluationService();
		}	
		
		if(VersionUtils.isVersionHigherOrEqual("3.5.0")) {
			Activator.getDefault().debug("Blockmode enabled!");
		}
		
	}

	public void selectionChanged(IAction action, ISelection selection) {
		toolbarAction = action;
	}

}
