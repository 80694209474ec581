package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

import org.eclipse.jface.text.ITextViewer;

/**
 * Gives each layer a ViUndoManager, which uses the viewer's own undo manager where it can and
 * installs a DefaultUndoManager otherwise.
 */
public class ViUndoManagerFactory {

	public static IUndoManager getUndoManager(EditorImplementation editor, ITextViewer viewer) {
		return new ViUndoManager(editor, viewer);
	}
}
