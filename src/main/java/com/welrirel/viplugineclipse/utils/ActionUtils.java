package com.welrirel.viplugineclipse.utils;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs Eclipse commands by id through the handler service of the active workbench window.
 */
public class ActionUtils {

	/**
	 * Failures (unknown command, no handler, not enabled) are printed, never thrown.
	 */
	public static void callHandlerAction(String commandId) {
		try {
			IHandlerService handlerService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getService(IHandlerService.class);
			handlerService.executeCommand(commandId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
