package com.welrirel.viplugineclipse.viimplementation.command.actions;

import com.welrirel.viplugineclipse.DocumentAdapter;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.viimplementation.layer.SelectionManager;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;

/**
 * A vi command on the current layer. The fields are taken from the current layer when the command
 * is created, so subclass constructors may already use them.
 */
public abstract class Command {

	protected EditorImplementation editor;
	protected DocumentAdapter document;
	protected ViLayer viLayer;
	protected SelectionManager selectionManager;

	public Command() {
		viLayer = ViLayerManager.getInstance().getCurrentLayer();
		if (viLayer != null) {
			editor = viLayer.getEditor();
			document = viLayer.getDocument();
			selectionManager = viLayer.getSelectionManager();
		}
	}

	public abstract void execute();
}
