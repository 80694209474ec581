/*
 * Pastes plain clipboard text into the colon or search command being typed in the current vi
 * layer, evaluates the extended buffer and refreshes the status line.
 */
package com.welrirel.viplugineclipse.actions;

import com.welrirel.viplugineclipse.BufferEvaluator;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class PasteToSearchCommand extends Action {

	public final static String ACTIONID =
		"com.welrirel.viplugineclipse.actions.PasteToSearchCommand";

	public PasteToSearchCommand () {
		/* only bind the command when the statusbar plugin is not installed */

		Bundle bundle = Platform.getBundle(
				"com.welrirel.eclipse.viplugin.statusbar");
		if (bundle == null) {
			this.setActionDefinitionId(ACTIONID);
		}

	}

    @Override
	public void run() {
    	ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    	if (layer == null) {
    		return;
    	}
    	if (layer.isInCommandMode()) {
			// In command mode with no colon or search command line open, the paste does nothing,
			// so ordinary command keys are not fed clipboard text.
			if (!BufferEvaluator.getInstance().isColonOrSearchCommand()) {
				return;
			}
			Clipboard clipboard = new Clipboard(Display.getDefault());
			String s = (String) clipboard.getContents(TextTransfer.getInstance());
			// The clipboard returns null when it holds no text, and then the buffer and status
			// line stay unchanged.
			if (s != null) {
				BufferEvaluator.getInstance().appendAndEval(s);
				layer.setStatusLine();
			}
			clipboard.dispose();
		}
    }
}
