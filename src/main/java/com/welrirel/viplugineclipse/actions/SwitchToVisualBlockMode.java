/*
 * Toggles visual block mode on the current vi layer and refreshes the status line. It acts only
 * when a version check passes and a layer exists.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.jface.action.Action;

public class SwitchToVisualBlockMode extends Action {
	public static final String ACTIONID = "com.welrirel.viplugineclipse.actions.SwitchToVisualBlockMode"; //$NON-NLS-1$
	
	public SwitchToVisualBlockMode() {
		setActionDefinitionId(ACTIONID);
	}
	
	public void run() {
		// VersionUtils must report "3.5.0" or higher; otherwise the action does nothing.
		if (VersionUtils.isVersionHigherOrEqual("3.5.0")) { //$NON-NLS-1$
			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
			if(layer != null) {
				layer.toggleVisualBlockMode();
				layer.setStatusLine();
			}
		}
	}
}
