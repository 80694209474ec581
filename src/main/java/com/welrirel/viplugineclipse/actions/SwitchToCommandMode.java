/*
 * Leaves the current mode for command mode on the current vi layer and refreshes the status line
 * to show it; without a layer it does nothing.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.jface.action.Action;

public class SwitchToCommandMode extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.SwitchToCommandMode"; //$NON-NLS-1$
	
	public SwitchToCommandMode() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
		if(layer != null) {
			layer.switchToCommandMode();
			layer.setStatusLine();
		}
	}
}
