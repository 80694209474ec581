package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viimplementation.interfaces.IUndoManager;
import com.welrirel.viimplementation.preferences.ViPreferenceService;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.ViPluginPlugin;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextViewer;

/**
 * UndoManager which always installs its own DefaultUndoManager on the viewer.
 * 
 */
class ViDefaultUndoManager implements IUndoManager {

	private org.eclipse.jface.text.IUndoManager _undoManager;
	private ITextViewer _viewer;
	private EditorImplementation _editor;

	/**
	 * Constructor which initializes the undo manager
	 * 
	 * @param editor
	 *            instance of the editor
	 * @param viewer
	 *            instance of the viewer
	 */
	public ViDefaultUndoManager(final EditorImplementation editor, final ITextViewer viewer) {
		_viewer = viewer;
		_editor = editor;

		ViPluginPlugin.getDefault().log("UndoManager = DefaultUndoManager");

		int levels = ViPreferenceService.getInstance().getInt("undolevels");

		_undoManager = new DefaultUndoManager(levels);
		viewer.setUndoManager(_undoManager);
		_undoManager.connect(_viewer);
	}

	/**
	 * perform a redo
	 * 
	 * @see com.welrirel.viimplementation.interfaces.IUndoManager#redo()
	 */
	public void redo() {

		_editor.callAction("REDO");
		_editor.setCaretPosition(_editor.getSelection().getOffset());
	}

	/**
	 * undoes a change
	 * 
	 * @see com.welrirel.viimplementation.interfaces.IUndoManager#undo()
	 */
	public void undo() {

		_editor.callAction("UNDO");
		_editor.setCaretPosition(_editor.getSelection().getOffset());
	}

	/**
	 * start recording compound changes. See the Eclipse documentation for more information
	 * 
	 * @see com.welrirel.viimplementation.interfaces.IUndoManager#beginCompoundChange()
	 */
	public void beginCompoundChange() {

		_undoManager.beginCompoundChange();
	}

	/**
	 * end recording compound changes. See the Eclipse documentation for more information
	 * 
	 * @see com.welrirel.viimplementation.interfaces.IUndoManager#endCompoundChange()
	 */
	public void endCompoundChange() {

		_undoManager.endCompoundChange();
	}

	/**
	 * Retrieve the state of this undo stack
	 * 
	 * @return true if undoable
	 */
	public boolean canUndo() {

		return _undoManager.undoable();
	}

	/**
	 * Sets the number of possible undo levels
	 * 
	 * @param levels
	 *            number of possible levels
	 */
	public void setUndoLevels(final int levels) {

		_undoManager.setMaximalUndoLevel(levels);
	}

}
