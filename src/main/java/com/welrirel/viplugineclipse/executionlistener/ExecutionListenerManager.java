package com.welrirel.viplugineclipse.executionlistener;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Adds and removes the ViExecutionListener on a window's command service.
 */
public class ExecutionListenerManager {

	public static void enableExecutionListener(IWorkbenchWindow window) {
		ViExecutionListener.enable(window);
	}

	public static void disableExecutionListener(IWorkbenchWindow window) {
		ViExecutionListener.disable(window);
	}
}
