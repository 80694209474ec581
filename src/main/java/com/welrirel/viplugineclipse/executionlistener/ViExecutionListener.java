package com.welrirel.viplugineclipse.executionlistener;

import com.welrirel.viplugineclipse.ViLayerManager;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.layer.ViLayer;
import com.welrirel.viplugineclipse.viimplementation.util.Region;
import com.welrirel.viplugineclipse.viimplementation.util.ViMode;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;

/**
 * Listens to some JDT editor commands and to saving, and adjusts the
 * vi mode and selection of the current editor around them
 */
public class ViExecutionListener implements IExecutionListener {

	/**
	 * Set only when a rename starts in command mode, which means insert mode was forced for it.
	 */
	private ViMode lastMode = null;

	/**
	 * A single shared listener, created on the first enable, so disable removes the same instance
	 * that was added.
	 */
	private static ViExecutionListener instance = null;

    /**
     * Registers the listener with the command service of the given workbench window.
     *
     * @param window
     *            The workbench window.
     */
    public static void enable(IWorkbenchWindow window) {
    	if (instance == null) {
			instance = new ViExecutionListener();
		}
        // The ICommandService class is loaded once and cached. A lookup failure surfaces as
        // NoClassDefFoundError.
        if (commandServiceClass == null) {
    		try {
				commandServiceClass = Class.forName("org.eclipse.ui.commands.ICommandService");
			}
			catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
    	}
		ICommandService commandService = (ICommandService) window.getService(commandServiceClass);
        commandService.addExecutionListener(instance);
    }

    /**
     * Unregisters the listener from the command service of the given workbench window.
     *
     * @param window
     *            The workbench window.
     */
    public static void disable(IWorkbenchWindow window) {
        // If enable never ran, nothing was registered and there is nothing to remove.
        if (instance == null) {
        	return;
        }
        if (commandServiceClass == null) {
        	try {
				commandServiceClass = Class.forName("org.eclipse.ui.commands.ICommandService");
			}
			catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
        }

    	ICommandService commandService = (ICommandService) window.getService(commandServiceClass);
        commandService.removeExecutionListener(instance);
    }


    @Override
	public void notHandled(String commandId, NotHandledException exception) {
	}

    @Override
	public void postExecuteFailure(String commandId,
			ExecutionException exception) {

	}

    @Override
	public void postExecuteSuccess(String commandId,  Object returnValue) {
    	if ("org.eclipse.jdt.ui.edit.text.java.rename.element".equals(
    			commandId)) {
    		// After a successful rename the layer goes back to command mode, unless the new name is
    		// still being typed in the editor's linked mode (an inline rename). On failure lastMode
    		// stays set.
    		if (lastMode == ViMode.COMMAND_MODE) {
    			lastMode = null;
    			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    			if (layer != null && !LinkedModeModel.hasInstalledModel(layer.getDocument().getDocument())) {
    				layer.switchToCommandMode();
    				layer.setStatusLine();
    			}
    		}

    	}
    	else if ("org.eclipse.jdt.ui.edit.text.java.indent".equals(
				commandId)
				//Toggle line comment
				|| "org.eclipse.jdt.ui.edit.text.java.toggle.comment".equals(
				commandId)
				|| "org.eclipse.jdt.ui.edit.text.java.format".equals(
				commandId)
				|| "org.eclipse.jdt.ui.edit.text.java.extract.method".equals(
				commandId)
				|| ("org.eclipse.ui.file.save".equals(commandId)
				&& PreferenceService.getInstance().getBoolean("switchtocommandmodewhensaving"))) {
    		// These commands leave the layer in command mode once they succeed, whatever mode it
    		// was in before.
    		ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
    		if (layer != null) {
    			layer.switchToCommandMode();
    			layer.setStatusLine();
    		}
    	}
	}

    @Override
	public void preExecute(String commandId, ExecutionEvent event) {
    	if ("org.eclipse.jdt.ui.edit.text.java.rename.element".equals(
				commandId)) {
			// A layer in command mode is switched to insert mode before the rename, and that it
			// was in command mode is remembered.
			if (ViLayerManager.getInstance().getCurrentLayer() != null
						&& ViLayerManager.getInstance().getCurrentLayer()
						.isInCommandMode()) {
				lastMode = ViMode.COMMAND_MODE;
				ViLayerManager.getInstance().getCurrentLayer()
							.switchToInsertMode();
			}
		}
		else if ("org.eclipse.jdt.ui.edit.text.java.indent".equals(commandId)
					// Toggle line comment
					|| "org.eclipse.jdt.ui.edit.text.java.toggle.comment".equals(
					commandId)
					|| "org.eclipse.jdt.ui.edit.text.java.format".equals(
					commandId)
					|| "org.eclipse.jdt.ui.edit.text.java.extract.method".equals(
					commandId)) {
			ViLayer layer = ViLayerManager.getInstance().getCurrentLayer();
			if (layer == null) {
				return;
			}
			Region selection =
							layer.getSelectionManager().getSelection();
			// A non-empty vi selection is pushed to the editor first so the command acts on it. An
			// empty one leaves the editor selection unchanged.
			if (selection.getLength() > 0) {
				layer.getEditor().setVisualSelection(selection.getOffset(), selection.getOffsetEnd());
			}
		}
    }

    private static Class commandServiceClass = null;

}
