package com.welrirel.viplugineclipse.actions;

import com.welrirel.viimplementation.layer.ViLayer;
import com.welrirel.viimplementation.layer.ViLayerManager;

import org.eclipse.jface.action.Action;

public class SwitchToCommandMode extends Action {

		public final static String ACTIONID
						= "com.welrirel.viplugineclipse.actions.SwitchToCommandMode";


		public SwitchToCommandMode() {
			this.setActionDefinitionId(SwitchToCommandMode.ACTIONID);
		}
	  @Override
	  public void run() {
        ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
        if (layer != null) {
        	// The status line is updated after the switch so it shows the new mode. Without a
        	// current layer nothing happens.
        	layer.switchToCommandMode();
        	layer.setStatusLine();
        }

      }
}
