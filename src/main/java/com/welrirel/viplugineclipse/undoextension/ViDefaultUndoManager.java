/*
 * Adapts the editor's undo interface onto a JFace DefaultUndoManager that it creates, sizes from
 * the "undolevels" preference and installs on the given text viewer. Undo and redo go through the
 * editor's named actions and then put the caret at the start of the visual selection, while
 * compound changes, the undoable check and the level limit pass straight to the JFace manager.
 */
package com.welrirel.viplugineclipse.undoextension;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.EditorImplementation;
import com.welrirel.viplugineclipse.preferences.PreferenceService;
import com.welrirel.viplugineclipse.viimplementation.interfaces.IUndoManager;

import org.eclipse.jface.text.DefaultUndoManager;
import org.eclipse.jface.text.ITextViewer;

class ViDefaultUndoManager implements IUndoManager {
    private final org.eclipse.jface.text.IUndoManager _undoManager;
    private final ITextViewer _viewer;
    private final EditorImplementation _editor;

    public ViDefaultUndoManager(final EditorImplementation editor, final ITextViewer viewer) {
        _viewer = viewer;
        _editor = editor;
        Activator.getDefault().debug("UndoManager = DefaultUndoManager");
        final int levels = PreferenceService.getInstance().getInt("undolevels");

        // The manager is installed on the viewer and then connected to it, so that the viewer's
        // edits are recorded on the manager that this class holds.
        _undoManager = new DefaultUndoManager(levels);
        viewer.setUndoManager(_undoManager);
        _undoManager.connect(_viewer);
    }

    public void redo() {
        // Redo runs as the editor's "REDO" action rather than as a direct call on the manager, and
        // the caret then moves to the offset of the visual selection that the action leaves
        // behind.
        _editor.callAction("REDO");
        _editor.setCaretPosition(_editor.getVisualSelection().getOffset());
    }

    public void undo() {
        _editor.callAction("UNDO");
        _editor.setCaretPosition(_editor.getVisualSelection().getOffset());
    }

    public void beginCompoundChange() {
        _undoManager.beginCompoundChange();
    }

    public void endCompoundChange() {
        _undoManager.endCompoundChange();
    }

    public boolean canUndo() {
        return _undoManager.undoable();
    }

    public void setUndoLevels(final int levels) {
        _undoManager.setMaximalUndoLevel(levels);
    }
}
